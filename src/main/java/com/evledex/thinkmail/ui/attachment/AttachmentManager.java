/*
 * Declares an empty AttachmentManager class with no fields or methods.
 */
package com.evledex.thinkmail.ui.attachment;

public class AttachmentManager {}
