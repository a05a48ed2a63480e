package com.elderix.ooadide.views;

import com.elderix.ooadide.views.rcp.RcpEmbedJavXView;

/**
 * A view that runs a JavX program in itself, as the PVX Console view does: its action launches a
 * host, starts the program named in getArgsStr and shows the session in the view. All of that is
 * RcpEmbedJavXView's; subclasses such as WinDefine name the program, the action and the part.
 */
public class EmbedJavXView extends RcpEmbedJavXView {
}
