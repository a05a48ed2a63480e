/*
 * Answers whether a file extension is associated with a given editor in the Eclipse workbench
 * editor registry, with shortcuts for the Pvx and Nomads editors. Positive answers are cached as
 * lower-case extensions in one static list per editor. A query checks that list first, and
 * otherwise scans the registry's file-editor mappings and caches any match. Constructing an
 * instance subscribes it to registry changes, and each change rebuilds both lists from the
 * registry.
 */
package com.elderix.ooadide.util;

import com.elderix.ooadide.editors.NomadsEditor;
import com.elderix.ooadide.editors.PvxEditor;

import java.util.ArrayList;

import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IFileEditorMapping;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.PlatformUI;

/**
 *	We use this class to check if the extension is 
 *	mapped to the Pvx Editor.
 */
public class ExtensionUtil implements IPropertyListener {

    /**
     * Lower-case extensions already found mapped to the Pvx editor; entries are added by queries
     * and the whole list is rebuilt on each registry change.
     */
    static ArrayList knownExtPrgEditorList = new ArrayList(25);
    static ArrayList knownExtNomadsEditorList = new ArrayList(25);

    /**
     * Read when the class loads, so the static queries work before any instance exists.
     */
    static IEditorRegistry registry =
        PlatformUI.getWorkbench().getEditorRegistry();
    
    /**
     * Registers this instance as a listener to any changes
     * in the Editor Registry.
     */
    public ExtensionUtil(){
        registry = PlatformUI.getWorkbench().getEditorRegistry();
        // Without this registration the caches are never rebuilt, so an extension dropped from an
        // editor would keep answering true.
        registry.addPropertyListener(this);
    }
    
    public static boolean isEditorExtension(String extension, String editorId, ArrayList knownExtList) {
        // Null, empty or all-blank extensions always answer false.
        if (extension == null || extension.trim().equals(""))
            return false;
        IFileEditorMapping[] mappings = registry.getFileEditorMappings();
        // The cache is keyed in lower case, so "PRG" and "prg" share one entry and a hit skips the
        // scan.
        if (knownExtList.contains(extension.toLowerCase())) {
            return true;
        }
        IEditorDescriptor[] editors;
        IFileEditorMapping map;
        for (int i = 0; i < mappings.length; i++) {
            map = mappings[i];
            // Compared ignoring case, which matches the lower-cased key cached below.
            if (map.getExtension().equalsIgnoreCase(extension)) {
                editors = map.getEditors();
                for (int e = 0; e < editors.length; e++) {
                    if (editorId.equals(editors[e].getId())) {
                        knownExtList.add(extension.toLowerCase());
                        return true;
                    }
                }
            }
        }
        return false;

    }
    
    public static boolean isNomadsEditorExtension(String extension) {
        return isEditorExtension(extension, NomadsEditor.ID, knownExtNomadsEditorList);
    }

    public static boolean isPvxEditorExtension(String extension) {
        return isEditorExtension(extension, PvxEditor.ID, knownExtPrgEditorList);
    }

    /**
     * Add the Pvx Editor as an association with the
     * passed in extension.
     * @param extension
     */
    private static void addPvxExtension(String extension) {
        // Makes the Pvx editor the default for the extension in the workbench registry.
        IEditorRegistry editorReg =
            PlatformUI.getWorkbench().getEditorRegistry();
        editorReg.setDefaultEditor(
            extension,
            PvxEditor.ID);
    }

    //listens to any changes coming from the Editor Registry and rebuilds the known extension lists.
    public void propertyChanged(Object source, int propId) {
        // Both lists are refilled from scratch, so entries for removed associations disappear.
        knownExtPrgEditorList.clear();
        knownExtNomadsEditorList.clear();
        IFileEditorMapping[] mappings = registry.getFileEditorMappings();
        IFileEditorMapping map;
        IEditorDescriptor[] editors;
        for (int i = 0; i < mappings.length; i++) {
            map = mappings[i];
            editors = map.getEditors();
            for (int e = 0; e < editors.length; e++) {
                // An extension joins a list when any editor in its mapping carries that editor's
                // ID.
                if (PvxEditor.ID.equals(editors[e].getId())) {
                    knownExtPrgEditorList.add(map.getExtension().toLowerCase());
                }
                else if (NomadsEditor.ID.equals(editors[e].getId())) {
                    knownExtNomadsEditorList.add(map.getExtension().toLowerCase());
                }
                    
            }
        }
    }

}
