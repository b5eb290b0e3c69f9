/*
 * Declares a class that has no fields or methods.
 */
package com.evledex.thinkmail.lib.httpmail.request;

public class UploadFileRequest{
}
