/*
 * Builds the ProvideX perspective: navigator and outline on the left, a tabbed bottom folder of
 * views, plus action sets and new-wizard shortcuts.
 */
package com.elderix.ooadide.views;

import com.elderix.ooadide.views.nomads.LibView;
import com.elderix.ooadide.views.rcp.RcpProgramView;
import com.elderix.ooadide.wizards.programs.NewPvcCreationWizard;
import com.elderix.ooadide.wizards.programs.NewPvxProgramWizard;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;
import org.eclipse.ui.console.IConsoleConstants;

public class PvxPerspectiveFactory implements IPerspectiveFactory {
	/**
	 * Kept static so disableViewClose can reach the layout; it holds the layout of the latest
	 * createInitialLayout call.
	 */
	private static IPageLayout fLayout;

	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();
		fLayout = layout;
		// A ratio gives the share of the top or left part: the navigator takes 0.25 of the width,
		// the outline sits below it taking 0.65 of its height, and the editor keeps 0.66 above the
		// folder.
		fLayout.addView(IPageLayout.ID_RES_NAV, IPageLayout.LEFT, 0.25f,
				editorArea);
		fLayout.addView(PvcOutline.ID, IPageLayout.BOTTOM, 0.35f,
				IPageLayout.ID_RES_NAV);
		IFolderLayout bottom = fLayout.createFolder("bottom", //$NON-NLS-1$
				IPageLayout.BOTTOM, (float) 0.66, editorArea);
		bottom.addView(IPageLayout.ID_PROBLEM_VIEW);
		bottom.addView(IConsoleConstants.ID_CONSOLE_VIEW);
		bottom.addView(IPageLayout.ID_PROP_SHEET);
		bottom.addView(IPageLayout.ID_TASK_LIST);
		bottom.addView(LibView.ID);
		bottom.addView("com.elderix.ooadide.views.iolistview");
		bottom.addView("org.eclipse.ui.views.BookmarkView");
		// provide a placeholder to save state for the RcpProgramView
		bottom.addPlaceholder(RcpProgramView.ID);
		disableViewClose(RcpProgramView.ID);
		fLayout.addActionSet("com.elderix.ooadide.actionSet");
		layout.addActionSet("com.sage.tools.actionSet1");
		fLayout.addActionSet("org.eclipse.debug.ui.launchActionSet");
		fLayout.addNewWizardShortcut("com.elderix.ooadide.wizards.ProvideXNewWizard");
		fLayout
				.addNewWizardShortcut("com.elderix.ooadide.createfromexisitingwiz");
		fLayout.addNewWizardShortcut(NewPvxProgramWizard.ID);
		fLayout.addNewWizardShortcut(NewPvcCreationWizard.ID);
		fLayout
				.addNewWizardShortcut("com.elderix.ooadide.wizards.nomads.newlibrarywizard");
		fLayout
				.addNewWizardShortcut("com.elderix.ooadide.wizards.nomads.sysdefaults");
	}

	/**
	 * Must be called only after createInitialLayout has set fLayout.
	 */
	private static final void disableViewClose(String viewId) {
		IViewLayout view = fLayout.getViewLayout(viewId);
		if (view != null) {
			view.setCloseable(false);
		}
	}
}
