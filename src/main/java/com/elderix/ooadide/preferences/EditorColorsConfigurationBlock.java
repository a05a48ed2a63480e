/*
 * Lets the user set, for each keyword category in a list, a foreground and background color plus
 * italic, bold, underline and strikethrough flags, and saves them to preference stores. The
 * constructor reads the current values into an array of ListItem rows sorted by label.
 * createControl builds the table and the style widgets, and initialize must then be called to feed
 * the array into the table and select the first row. Selecting a row copies its values into the
 * widgets, and each widget change writes straight back into the selected row, so edits live only
 * in fListModel until performOk writes every row to its own store.
 */
package com.elderix.ooadide.preferences;

import com.elderix.ooadide.editors.MyCompletionProcessor;
import com.elderix.ooadide.editors.extkeyword.ExtKeywordCategoryEntity;
import com.elderix.ooadide.util.PixelConverter;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

class EditorColorsConfigurationBlock {

	private IPreferenceStore fStore;

	private ColorSelector keywordForegroundColorEditor;
	private ColorSelector keywordBackgroundColorEditor;
	private Button fShowInItalicsCheckBox;
	private Button fShowInBoldCheckBox;
	private Button fShowInUnderlineCheckBox;
	private Button fShowInStrikeThroughCheckBox;
	private StructuredViewer pvxKeyWordViewer;

	/**
	 * Rows shown by the table, kept sorted by label. performDefaults replaces the whole array, and
	 * the table only shows the new array once initialize sets it as input again.
	 */
	private ListItem[] fListModel;

	/**
	 * An element in the editor syntax highlighting list.
	 */
	private final class ListItem {
		String label; // list label
		Image image; // list image
		RGB fgColor; // foreground color
		RGB highlight; // background color
		boolean bold; // bold text style
		boolean italic; 
		boolean isStrikeThrough;
		boolean isUnderline;
		String prefColorKey; // key into preference store
		String prefBGColorKey; // key into preference store
		String prefBoldKey;
		String prefItalicKey; 
		String strikePrefKey;
		String underlinePrefKey;

		/**
		 * Store this row was read from and is saved to. For extension categories it is the
		 * category plugin's own store, not the store given to the page.
		 */
		IPreferenceStore fStore;

		/**
		 * The keys here come in the order color, bold, italic, background, which differs from
		 * createItem's parameter order. Swapping two String arguments still compiles but saves a
		 * value under the wrong key.
		 */
		ListItem(IPreferenceStore store, String label, Image image, RGB fgColor,
			 RGB bgColor, boolean bold, boolean italic, 
			 String prefColorKey, String prefBoldKey,
			 String prefItalicKey, String prefBGColorKey,
			 boolean isStrikeThrough, boolean isUnderline,
			 String strikePrefKey, String underlinePrefKey) {
			fStore = store;
			this.label = label;
			this.image = image;

			this.fgColor = fgColor;
			this.highlight = bgColor;
			this.bold = bold;
			this.italic = italic;
			this.prefBGColorKey = prefBGColorKey;
			this.prefColorKey = prefColorKey;
			this.prefBoldKey = prefBoldKey;
			this.prefItalicKey = prefItalicKey;
			this.isStrikeThrough = isStrikeThrough;
			this.isUnderline = isUnderline;
			this.strikePrefKey = strikePrefKey;
			this.underlinePrefKey = underlinePrefKey;
		}
	}

	private static final class ItemContentProvider implements IStructuredContentProvider {

		/*
		 * @see IStructuredContentProvider#getElements(Object)
		 */
		public Object[] getElements(Object inputElement) {
			// The viewer's input must be a ListItem array, as initialize sets it; any other input
			// fails this cast.
			return (ListItem[ ]) inputElement;
		}

		/*
		 * @see IContentProvider#dispose()
		 */
		public void dispose() {
		}

		/*
		 * @see IContentProvider#inputChanged(Viewer, Object, Object)
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	/**
	 * Draws each row's label in the row's own colors, so the table previews the chosen foreground
	 * and background; the text styles are not previewed.
	 */
	private final class ItemLabelProvider extends LabelProvider implements IColorProvider {

		/*
		 * @see ILabelProvider#getText(Object)
		 */
		public String getText(Object element) {
			return ((ListItem) element).label;
		}

		/*
		 * @see ILabelProvider#getImage(Object)
		 */
		public Image getImage(Object element) {
			return null;
		}

		/*
		 * @see IColorProvider#getForeground(Object)
		 */
		public Color getForeground(Object element) {
			// Builds a Color on the default device from the row's RGB. A null RGB returns null, so
			// the table keeps its default foreground.
			RGB rgb= ((ListItem) element).fgColor;
			if (rgb != null)
				return new Color(null, rgb);
			return null;
		}
		
		/*
		 * @see IColorProvider#getBackground(Object)
		 */
		public Color getBackground(Object element) {			
			// Same as getForeground, using the highlight color for the row background.
			RGB rgb= ((ListItem) element).highlight;
			if (rgb != null)
				return new Color(null, rgb);
			return null;
		}
		
		/**
		 * Interpolates between foreground and background
		 * 
		 * @param fg foreground color
		 * @param bg background color
		 * @param scale in [0.0 - 1.0]
		 * @return the interpolated color
		 */
		 @SuppressWarnings("unused")
		private RGB  interpolate(RGB fg, RGB bg, double scale) {
		   return new RGB(
		   		(int) ((1.0-scale) * fg.red   + scale * bg.red),
				(int) ((1.0-scale) * fg.green + scale * bg.green),
				(int) ((1.0-scale) * fg.blue  + scale * bg.blue));
		}
	}

	/**
	 * Creates the page for the appearance options.
	 * 
	 * @param store the preference store
	 */
	public EditorColorsConfigurationBlock(IPreferenceStore store) {
		// A null store fails here, at construction, rather than later inside
		// createKeywordListModel.
		Assert.isNotNull(store);
		
		fStore= store;

		// Reads current rather than default values, so the page opens showing what is saved now.
		fListModel = createKeywordListModel(store, false);		
	}

	/**
	 * Must run before initialize and before any selection, since both use the widget fields set
	 * here. The layout is a two-column grid with a title spanning both columns, then a nested grid
	 * with the table on the left and the style options on the right.
	 */
	public Control createControl(Composite parent) {		
		PixelConverter pixelConverter= new PixelConverter(parent);

		Composite composite= new Composite(parent, SWT.NONE);
		GridLayout layout= new GridLayout();
		layout.numColumns= 2;
		composite.setLayout(layout);
			
		Label label;
		GridData gd;
		
		label= new Label(composite, SWT.LEFT);
		label.setText("ProvideX Keywords");
		gd= new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.horizontalSpan= 2;
		label.setLayoutData(gd);

		Composite editorComposite= new Composite(composite, SWT.NONE);
		layout= new GridLayout();
		layout.numColumns= 2;
		layout.marginHeight= 0;
		layout.marginWidth= 0;
		editorComposite.setLayout(layout);
		gd= new GridData(GridData.FILL_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL);
		gd.horizontalSpan= 2;
		editorComposite.setLayoutData(gd);

		pvxKeyWordViewer= new TableViewer(editorComposite, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);		
		pvxKeyWordViewer.setLabelProvider(new ItemLabelProvider());
		pvxKeyWordViewer.setContentProvider(new ItemContentProvider());
		
		gd= new GridData(GridData.BEGINNING, GridData.BEGINNING, false, false);
		// Fixes the table height at 20 text lines, measured in the parent's font, instead of
		// letting it grow with the number of rows.
		gd.heightHint= pixelConverter.convertHeightInCharsToPixels(20);
		pvxKeyWordViewer.getControl().setLayoutData(gd);
		
		Composite optionsComposite= new Composite(editorComposite, SWT.NONE);
		layout= new GridLayout();
		layout.marginHeight= 0;
		layout.marginWidth= 0;
		// Two columns: the checkboxes span both and are indented 20 pixels, while each color label
		// sits in the first column with its selector button in the second.
		layout.numColumns= 2;
		optionsComposite.setLayout(layout);
		optionsComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		label= new Label(optionsComposite, SWT.LEFT);
		label.setText("Show in:");
		gd= new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.BEGINNING;
		gd.horizontalSpan= 2;
		label.setLayoutData(gd);
		
		fShowInItalicsCheckBox= new Button(optionsComposite, SWT.CHECK);
		fShowInItalicsCheckBox.setText("Italic");
		gd= new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.BEGINNING;
		gd.horizontalSpan= 2;
		gd.horizontalIndent= 20;
		fShowInItalicsCheckBox.setLayoutData(gd);	

		fShowInBoldCheckBox= new Button(optionsComposite, SWT.CHECK);
		fShowInBoldCheckBox.setText("Bold");
		gd= new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.BEGINNING;
		gd.horizontalSpan= 2;
		gd.horizontalIndent= 20;
		fShowInBoldCheckBox.setLayoutData(gd);	
		
		fShowInUnderlineCheckBox= new Button(optionsComposite, SWT.CHECK);
		fShowInUnderlineCheckBox.setText("Underline");
		gd= new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.BEGINNING;
		gd.horizontalSpan= 2;
		gd.horizontalIndent= 20;
		fShowInUnderlineCheckBox.setLayoutData(gd);	
		
		fShowInStrikeThroughCheckBox= new Button(optionsComposite, SWT.CHECK);
		fShowInStrikeThroughCheckBox.setText("Strikethrough");
		gd= new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.BEGINNING;
		gd.horizontalSpan= 2;
		gd.horizontalIndent= 20;
		fShowInStrikeThroughCheckBox.setLayoutData(gd);
		
		label= new Label(optionsComposite, SWT.LEFT);
		label.setText("Color (text color):");
		gd= new GridData();
		gd.horizontalAlignment = GridData.BEGINNING;
		gd.horizontalIndent= 20;
		label.setLayoutData(gd);
		
		keywordForegroundColorEditor= new ColorSelector(optionsComposite);
		Button foregroundColorButton= keywordForegroundColorEditor.getButton();
		gd= new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.BEGINNING;
		foregroundColorButton.setLayoutData(gd);
		
		label= new Label(optionsComposite, SWT.LEFT);
		label.setText("Highlight (background color):");
		gd= new GridData();
		gd.horizontalAlignment = GridData.BEGINNING;
		gd.horizontalIndent= 20;
		label.setLayoutData(gd);

		keywordBackgroundColorEditor= new ColorSelector(optionsComposite);
		Button backgroundColorButton= keywordBackgroundColorEditor.getButton();
		gd= new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.BEGINNING;
		backgroundColorButton.setLayoutData(gd);

		// Selecting a row loads its values into the widgets; this is the only path that moves
		// values from the model into the widgets.
		pvxKeyWordViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				handleKeywordListSelection();
			}
		});

		fShowInItalicsCheckBox.addSelectionListener(new SelectionListener() {
		
			public void widgetDefaultSelected(SelectionEvent e) {
				//doNothing
			}
				

			// Writes the checkbox state into the selected row in memory only, then refreshes just
			// that row; nothing reaches the store until performOk. The three other checkboxes and
			// the two color buttons below follow the same pattern.
			public void widgetSelected(SelectionEvent e)  {
				ListItem item = getSelectedItem();
				item.italic = fShowInItalicsCheckBox.getSelection();

				pvxKeyWordViewer.refresh(item);
			}

		});

		fShowInBoldCheckBox.addSelectionListener(new SelectionListener() {
		
			public void widgetDefaultSelected(SelectionEvent e) {
				//doNothing
			}

			public void widgetSelected(SelectionEvent e)  {
				ListItem item = getSelectedItem();
				item.bold = fShowInBoldCheckBox.getSelection();

				pvxKeyWordViewer.refresh(item);
			}

		});
		
		fShowInStrikeThroughCheckBox.addSelectionListener(new SelectionListener() {
			
			public void widgetDefaultSelected(SelectionEvent e) {
				//doNothing
			}

			public void widgetSelected(SelectionEvent e)  {
				ListItem item = getSelectedItem();
				item.isStrikeThrough = fShowInStrikeThroughCheckBox.getSelection();

				pvxKeyWordViewer.refresh(item);
			}

		});
		
		fShowInUnderlineCheckBox.addSelectionListener(new SelectionListener() {
			
			public void widgetDefaultSelected(SelectionEvent e) {
				//doNothing
			}

			public void widgetSelected(SelectionEvent e)  {
				ListItem item = getSelectedItem();
				item.isUnderline = fShowInUnderlineCheckBox.getSelection();

				pvxKeyWordViewer.refresh(item);
			}

		});
		
		foregroundColorButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {

			}

			// ColorSelector adds its own listener to this button when it is constructed, and SWT
			// calls listeners in the order they were added. The color dialog has therefore already
			// run, and getColorValue holds the chosen color.
			public void widgetSelected(SelectionEvent e)  {
				ListItem item = getSelectedItem();
				item.fgColor = keywordForegroundColorEditor.getColorValue();

				pvxKeyWordViewer.refresh(item);
			}
		});

		backgroundColorButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {

			}

			public void widgetSelected(SelectionEvent e)  {
				ListItem item = getSelectedItem();
				item.highlight = keywordBackgroundColorEditor.getColorValue();

				pvxKeyWordViewer.refresh(item);
			}
		});		

		// Lays out the new children now, before the page is shown.
		composite.layout();
		
		return composite;
	}

	/**
	 * @return always true
	 */
	public boolean canPerformOk () {
		return true;
	}

	/**
	 * Writes every row back, changed or not, each to the store it came from. Extension rows go to
	 * their plugin stores, so one call can update several stores. Colors go through
	 * PreferenceConverter, which stores an RGB as a string value.
	 */
	public void performOk () {
		int numbKeywords = fListModel.length;
		for (int x = 0; x < numbKeywords; x++){
			ListItem item = fListModel[x];
			IPreferenceStore store = item.fStore;
			store.setValue(item.prefItalicKey, item.italic);
			
			PreferenceConverter.setValue(store, item.prefColorKey, item.fgColor);
			PreferenceConverter.setValue(store, item.prefBGColorKey, item.highlight);
			store.setValue(item.prefBoldKey, item.bold);			
			store.setValue(item.strikePrefKey, item.isStrikeThrough);
			store.setValue(item.underlinePrefKey, item.isUnderline);
		}
	}	

	/**
	 * Rebuilds every row from default values instead of current ones and reloads the table. The
	 * defaults become current values only when performOk runs. Built-in rows read the given store,
	 * while extension rows still read their plugin stores.
	 */
	public void performDefaults(IPreferenceStore store) {
		fListModel = createKeywordListModel(store, true);
		initialize();
	}	

	/**
	 * Copies the selected row into the widgets and returns early when the selection is empty. A
	 * null color leaves its selector showing the previous row's color.
	 */
	private void handleKeywordListSelection() {
		
		ListItem item = getSelectedItem();
		if (item == null)
			return;

		RGB rgb= item.fgColor;
		if (rgb != null)
			keywordForegroundColorEditor.setColorValue(rgb);

		RGB bg = item.highlight;
		if (bg != null) {
			keywordBackgroundColorEditor.setColorValue(bg);
		}
		
		
		fShowInBoldCheckBox.setSelection(item.bold);

		fShowInItalicsCheckBox.setSelection(item.italic);

		fShowInStrikeThroughCheckBox.setSelection(item.isStrikeThrough);
		
		fShowInUnderlineCheckBox.setSelection(item.isUnderline);
		
		updateDecorationViewer(item, true);
	}

	private void updateDecorationViewer(ListItem item, boolean changed) {
	}
	
	/**
	 * Creates the list model from the given store, sorted by label.
	 * <p>
	 * The list item objects are newly created.
	 * </p>
	 * 
	 * @return the newly created list model
	 */
	private ListItem[] createKeywordListModel(IPreferenceStore store, boolean useDefaults) {
		// Gathers the built-in rows and then the extension rows, and sorts them all by label, so
		// the two groups end up mixed in one ordered list.
		ArrayList listModelItems = createItemList(store, useDefaults);
		
		return convertToSortedArray(listModelItems);
	}

	/**
	 * @param listModelItems
	 * @return returns a sorted array based on a sort
	 */
	private ListItem[] convertToSortedArray(ArrayList listModelItems) {
		Comparator comparator= new Comparator() {
			public int compare(Object o1, Object o2) {

				String label1 = "";
				String label2 = "";
				if (!(o2 instanceof ListItem)){
					return -1;
				} else if (!(o1 instanceof ListItem)){
					return 1;
				} else {// both are listitems
					label1 = ((ListItem) o1).label;
					label2 = ((ListItem) o2).label;
				}
				// Uses the default-locale Collator, which orders letters before case. For example,
				// "comments" sorts before "Keywords", though String.compareTo would put the
				// capital K first.
				return Collator.getInstance().compare(label1, label2);
			}
		};

		Collections.sort(listModelItems, comparator);
		
		// toArray fills the presized array in sorted order; an empty list gives an empty array.
		ListItem[] items = new ListItem[listModelItems.size()];
		listModelItems.toArray(items);
		return items;
	}

	/**
	 * @return creates a list of list items based on the passed in store
	 * 		usage of getDefaults is up to the caller
	 */
	private ArrayList createItemList(IPreferenceStore store, boolean getDefaults) {
		ArrayList listModelItems = new ArrayList();
		// Built-in categories come first, one row for each entry of
		// PreferenceConstants.keywordPrefList, all read from the given store.
		int numbKeywords = PreferenceConstants.keywordPrefList.length;
		for (int x = 0; x < numbKeywords; x++) {
			EditorSyntaxColorPref synPref = PreferenceConstants.keywordPrefList[x];
			ListItem item = createItem(store, getDefaults, synPref.getKeywordLabel(), synPref.getFgColorKey(), synPref.getItalicKey(),
					synPref.getBoldKey(), synPref.getBgColorKey(), synPref.getStrikeThrough(), synPref.getUnderLine());
			listModelItems.add(item);
		}
		
		//add extensions
		ArrayList extKeyCats = MyCompletionProcessor.getExtKeywordCategories();	
		// Each extension category from MyCompletionProcessor gets a row whose keys are built from
		// the category name. For example, a category named "Custom" uses "Custom_COLOR",
		// "Custom_BACKCOLOR", "Custom_BOLD" and so on, read from that category plugin's store
		// rather than the given one.
		int numbExtKeywords= extKeyCats.size(); 
		for(int x= 0; x< numbExtKeywords; x++){
			ExtKeywordCategoryEntity aCat = (ExtKeywordCategoryEntity)extKeyCats.get(x);
			String catName = aCat.getCategoryName();
			IPreferenceStore catsStore = aCat.getFPlugin().getPreferenceStore();
			ListItem item = createItem(
					catsStore, getDefaults, catName, catName + "_COLOR", catName + "_ITALIC", catName + "_BOLD",
					catName + "_BACKCOLOR", catName + "_STRIKETHROUGH", catName + "_UNDERLINE");
			
			listModelItems.add(item);
		}
		return listModelItems;
	}


	/**
	 * Get a ListItem with the following attributes...
	 * @param store
	 * @param getDefaults - whether to use default values
	 * @param label
	 * @param fgColorPrefKey
	 * @param italicPrefKey
	 * @param boldPrefKey
	 * @param bgColorPrefKey
	 * @param strikePrefKey
	 * @param underlinePrefKey
	 * @return a new ListItem
	 */
	private ListItem createItem(IPreferenceStore store, boolean getDefaults, String label,
			String fgColorPrefKey, String italicPrefKey,
			String boldPrefKey, String bgColorPrefKey, 
			String strikePrefKey, String underlinePrefKey) {
		RGB fgColor, bgColor;
		boolean isBold, isItalic, isStrikeThrough, isUnderline;
		// getDefaults chooses between the store's default values and its current values; the same
		// keys are read either way.
		if(getDefaults) {
			fgColor = PreferenceConverter.getDefaultColor(store, fgColorPrefKey);
			bgColor = PreferenceConverter.getDefaultColor(store, bgColorPrefKey);
			isBold = store.getDefaultBoolean(boldPrefKey);
			isItalic = store.getDefaultBoolean(italicPrefKey);
			
			isStrikeThrough = store.getDefaultBoolean(strikePrefKey);
			isUnderline = store.getDefaultBoolean(underlinePrefKey);
		} else {
			fgColor = PreferenceConverter.getColor(store, fgColorPrefKey);
			bgColor = PreferenceConverter.getColor(store, bgColorPrefKey);
			isBold = store.getBoolean(boldPrefKey);
			isItalic = store.getBoolean(italicPrefKey);
			
			isStrikeThrough = store.getBoolean(strikePrefKey);
			isUnderline = store.getBoolean(underlinePrefKey);
		}
		// The image is always null here, and getImage returns null as well, so rows show text
		// only.
		return new ListItem(store, label, null,
					   fgColor, bgColor, isBold, isItalic, fgColorPrefKey, boldPrefKey,
			  		   italicPrefKey, bgColorPrefKey, isStrikeThrough, isUnderline,
					   strikePrefKey, underlinePrefKey);
	}
	
	/**
	 * Returns the first element of the single selection, or null when nothing is selected.
	 */
	private ListItem getSelectedItem() {

		IStructuredSelection selection= (IStructuredSelection) pvxKeyWordViewer.getSelection();
		return (ListItem) selection.getFirstElement();
	}

	/**
	 * Sets the array as the table input, then selects the first row later through asyncExec. The
	 * selection, and with it handleKeywordListSelection, therefore runs after the current UI event
	 * completes. The check skips this step if the table was disposed in between.
	 */
	public void initialize() {
		pvxKeyWordViewer.setInput(fListModel);
		
		pvxKeyWordViewer.getControl().getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (pvxKeyWordViewer != null && !pvxKeyWordViewer.getControl().isDisposed()){
					pvxKeyWordViewer.setSelection(new StructuredSelection(fListModel[0]));
				}
			}
		});
		
	}
	
	
}
