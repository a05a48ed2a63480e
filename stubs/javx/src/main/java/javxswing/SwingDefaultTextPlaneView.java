/*
 * Stand-in for the JavX library, written from the plug-in's calls.
 */
package javxswing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.nio.charset.StandardCharsets;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

import javxbaseui.PvxCanvas;
import javxbaseui.TextPlaneView;

import javxclientcontrol.PvxHost;

/**
 * A text plane: the host's text in a monospaced area, and below it the line being typed; Enter
 * sends that line to the host ('K','I' [text]) and the host answers with text of its own.
 */
public class SwingDefaultTextPlaneView extends JPanel implements TextPlaneView {
	static final Font FONT = new Font(Font.MONOSPACED, Font.PLAIN, 12);
	protected boolean makeVisible = true;
	/** The last state given to showFrm. */
	protected int frameState = 1;
	private final PvxHost host;
	private final JTextArea area = new JTextArea();
	private final JLabel noLicence = new JLabel("No development licence");
	/** Where the typed line starts: the text before it is the host's. */
	private int inputStart;
	private boolean printing;

	public SwingDefaultTextPlaneView(PvxCanvas canvas, Component statBar, PvxHost host) {
		super(new BorderLayout());
		this.host = host;
		area.setFont(FONT);
		noLicence.setVisible(false);
		add(noLicence, BorderLayout.NORTH);
		add(new JScrollPane(area), BorderLayout.CENTER);
		if (statBar != null) {
			add(statBar, BorderLayout.SOUTH);
		}
		((AbstractDocument) area.getDocument()).setDocumentFilter(new DocumentFilter() {
			public void insertString(FilterBypass fb, int off, String text, AttributeSet a) throws BadLocationException {
				if (printing || off >= inputStart) {
					super.insertString(fb, off, text, a);
				}
			}

			public void remove(FilterBypass fb, int off, int len) throws BadLocationException {
				if (printing || off >= inputStart) {
					super.remove(fb, off, len);
				}
			}

			public void replace(FilterBypass fb, int off, int len, String text, AttributeSet a)
					throws BadLocationException {
				if (printing || off >= inputStart) {
					super.replace(fb, off, len, text, a);
				}
			}
		});
		area.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "sendLine");
		area.getActionMap().put("sendLine", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				sendLine();
			}
		});
	}

	/** Takes the typed line out of the plane and sends it. */
	private void sendLine() {
		Document doc = area.getDocument();
		try {
			String line = doc.getText(inputStart, doc.getLength() - inputStart);
			doc.remove(inputStart, line.length());
			byte[] text = line.getBytes(StandardCharsets.ISO_8859_1);
			byte[] data = new byte[text.length + 2];
			data[0] = (byte) (text.length >> 8);
			data[1] = (byte) text.length;
			System.arraycopy(text, 0, data, 2, text.length);
			host.sendPacket('K', 'I', data);
		} catch (BadLocationException e) {
			// the offsets come from the document itself
		}
	}

	/** Inserts the host's text before the line being typed. */
	public void print(String text) {
		final String shown = text.replace("\r", "");
		SwingUtilities.invokeLater(() -> {
			try {
				printing = true;
				area.getDocument().insertString(inputStart, shown, null);
				inputStart += shown.length();
				area.setCaretPosition(area.getDocument().getLength());
			} catch (BadLocationException e) {
				// inputStart never passes the document's end
			} finally {
				printing = false;
			}
		});
	}

	public void speedVisible() {
		SwingUtilities.invokeLater(() -> noLicence.setVisible(true));
	}

	public Component getImplComponent() {
		return area;
	}

	/** Stops typed lines from reaching the host. */
	public void removeAllListeners() {
		area.getActionMap().remove("sendLine");
	}

	/** -1 hides the window of this plane and 1 shows it; 0 (zoom) and 2 (iconify) are recorded. */
	public void showFrm(short state) {
		frameState = state;
		makeVisible = state > 0;
		Component top = SwingUtilities.getAncestorOfClass(JInternalFrame.class, this);
		if (top == null) {
			top = SwingUtilities.getWindowAncestor(this);
		}
		if (top != null && (state == -1 || state == 1)) {
			top.setVisible(state == 1);
		}
	}
}
