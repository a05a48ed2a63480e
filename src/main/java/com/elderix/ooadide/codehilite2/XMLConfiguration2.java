/*
 * Wires the ProvideX editor into a JFace source viewer, which asks this configuration for
 * highlighting, content assist, hovers, double-click handling, reconciling and auto-edit
 * behaviour. Highlighting uses one damager-repairer, fed by the rule-based Scanner, for the
 * default content type only. Content assist hands the owning editor to its completion processor,
 * and assist popups use the information-control creator built here.
 */
package com.elderix.ooadide.codehilite2;

import com.elderix.ooadide.ProvideXOOADPlugin;
import com.elderix.ooadide.editors.MyCompletionProcessor;
import com.elderix.ooadide.editors.PvxEditor;
import com.elderix.ooadide.editors.TextHover;
import com.elderix.ooadide.editors.autoindent.PvxAutoIndentStrategy;

import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.widgets.Shell;

/**
 * Source viewer configuration for the ProvideX editor.
 */
public class XMLConfiguration2 extends SourceViewerConfiguration {
	/**
	 * Created on the first double-click request and then reused for every content type, since the
	 * content type is ignored.
	 */
	private XMLDoubleClickStrategy doubleClickStrategy;
	private ColorManager colorManager;
	/**
	 * Handed to each completion processor that getContentAssistant creates.
	 */
	private PvxEditor pvxEditor;

	/**
	 * Constructor for XMLConfiguration2.
	 * 
	 * @param init_colorManager
	 * @param init_pvxEditor 
	 */
	public XMLConfiguration2(
		ColorManager init_colorManager,PvxEditor init_pvxEditor) {
		super();
		this.colorManager = init_colorManager;
		this.pvxEditor = init_pvxEditor;
	}


	/*
	 * @see SourceViewerConfiguration#getDoubleClickStrategy
	 */
	public ITextDoubleClickStrategy getDoubleClickStrategy(
		ISourceViewer sourceViewer,
		String contentType) {
		if (doubleClickStrategy == null)
			doubleClickStrategy = new XMLDoubleClickStrategy();
		return doubleClickStrategy;
	}

	/*
	 * @see SourceViewerConfiguration#getPresentationReconciler(ISourceViewer)
	 */
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		// A new reconciler and a new Scanner are built on each call; only the default content type
		// is registered, so text in any other partition gets no damager or repairer.
		PresentationReconciler reconciler = new PresentationReconciler();

		// create the "default" partition
		DefaultDamagerRepairer dr = new DefaultDamagerRepairer(new Scanner());
		// Damager and repairer are the same object, so changed regions are re-scanned with the
		// same rules that coloured them.
		reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
		reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);

		return reconciler;
	}
	
	/**
	 * @see SourceViewerConfiguration#getContentAssistant(ISourceViewer)
	 */
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
		// PvxContentAssistant is used in place of the plain ContentAssistant, and only the default
		// content type gets a processor.
		ContentAssistant assistant = new PvxContentAssistant();
		assistant.setContentAssistProcessor(
			new MyCompletionProcessor(pvxEditor),
			IDocument.DEFAULT_CONTENT_TYPE);

		assistant.enableAutoActivation(true);
		// With auto-activation on, proposals open by themselves 500 ms after a trigger character
		// that the processor declares.
		assistant.setAutoActivationDelay(500);
		// Uses this class's creator, so proposal details show in a DefaultInformationControl
		// formatted by PvxInfoPresenter.
		assistant.setInformationControlCreator(getInformationControlCreator(sourceViewer));
		assistant.setProposalPopupOrientation(IContentAssistant.PROPOSAL_STACKED);
		assistant.setContextInformationPopupOrientation(IContentAssistant.CONTEXT_INFO_ABOVE);
		return assistant;
	}
	
	/**
	 * @see SourceViewerConfiguration#getInformationControlCreator(ISourceViewer)
	 */
	public IInformationControlCreator getInformationControlCreator(ISourceViewer sourceViewer) {
		// Each call returns a new creator, and each control it creates gets its own
		// PvxInfoPresenter.
		return new IInformationControlCreator() {
			public IInformationControl createInformationControl(Shell parent) {
				DefaultInformationControl.IInformationPresenter presenter =
					new PvxInfoPresenter();
				return new DefaultInformationControl(parent, presenter);
			}
		};
	}
	/**
	 * @see SourceViewerConfiguration.getTextHover()
	 */
	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) {
		// The two-argument form passes no state mask; the three-argument form forwards the
		// modifier mask supplied by the viewer.
		return new TextHover(sourceViewer, contentType);
	}
	
	/**
	 * @see SourceViewerConfiguration.getTextHover()
	 */
	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType, int stateMask) {
		return new TextHover(sourceViewer, contentType, stateMask);
	}
	
	/**
	 * @see SourceViewerConfiguration#getReconciler(ISourceViewer)
	 */
	@Override
	public IReconciler getReconciler(ISourceViewer sourceViewer) {
		// the folding preference is read but does not change the reconciler
		ProvideXOOADPlugin.getPvxPluginInstance().getPreferenceStore().getBoolean("CODE_FOLDING");
		return super.getReconciler(sourceViewer);
	}
	
	/**
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getAutoEditStrategies(org.eclipse.jface.text.source.ISourceViewer, java.lang.String)
	 */
	public IAutoEditStrategy[] getAutoEditStrategies(ISourceViewer sourceViewer, String contentType) {
		
		// The strategy is built on each call with the viewer's configured partitioning and a null
		// second argument, and it replaces the inherited defaults as the only auto-edit strategy.
		String partitioning= getConfiguredDocumentPartitioning(sourceViewer);
		return new IAutoEditStrategy[] { new PvxAutoIndentStrategy(partitioning, null) };
	}

}
