package com.elderix.ooadide.util;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Labels the items of a viewer whose elements are Strings, such as the test folder list of the
 * property page: each element is shown as its own text, with no image.
 */
public class DefaultLabelProvider extends LabelProvider {
}
