/*
 * WebView that hosts a page-based editor: init turns on JavaScript, loads the page and exposes a
 * native object to its scripts as NativeApis. The other methods drive the page by loading
 * javascript: URLs that call functions on window. Every such call is posted through one Handler,
 * so the load runs later on that Handler's thread rather than inside the caller's stack.
 */
package com.evledex.thinkmail.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.WebView;

@SuppressLint("SetJavaScriptEnabled")
public class MessageMediaWebView extends WebView {
    
    /**
     * Created together with the view, so it binds to the Looper of the thread that constructs the
     * view, normally the UI thread.
     */
    private Handler handler = new Handler();
    
    public MessageMediaWebView(Context context) {
        super(context);
    }

    public MessageMediaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageMediaWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Must be called before the other methods, because they rely on the loaded page defining the
     * window functions they call.
     */
    public void init(String url, Object obj) {
        getSettings().setJavaScriptEnabled(true);
        loadUrl(url);
        addJavascriptInterface(obj, "NativeApis");
    }
    
    
    public void setAllHtml(final String html) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null html is ignored, and nothing is sent to the page.
                if(html!=null) {
                    // escape backslashes first so the content cannot leave the JS string literal
                    String s = html.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r\n", "<br />");
                    // Line breaks become <br /> tags, and the escaped text is wrapped in a div
                    // inside a double-quoted script string passed to setNoteContentToEditor.
                    loadUrl("javascript:window.setNoteContentToEditor(\"<div>"+s+"</div>\")");
                }
            }
        });
    }
    
    public void setImage(final String imgpath, final int width, final int height) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Width and height travel as quoted strings; for example, 320 and 240 are sent as
                // "320","240".
                loadUrl("javascript:window.insertImageFileAtCurrentRange(\""+imgpath+"\",\""+width+"\",\""+height+"\")");
            }
        });
    }
    
    
    public void setAudio(final String imgpath,final String audiopath, final int width, final int height) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The same quoting pattern as setImage, with the audio path sent as a second
                // quoted argument after the image path.
                loadUrl("javascript:window.insertAudioFileAtCurrentRange(\""+imgpath+"\",\""+audiopath+"\",\""+width+"\",\""+height+"\")");
            }
        });
    }
    
    
    public void setVideo(final String imgpath, final String videopath, final int width, final int height) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The same pattern as setAudio, with the video path in the second position.
                loadUrl("javascript:window.insertVideoFileAtCurrentRange(\""+imgpath+"\",\""+videopath+"\",\""+width+"\",\""+height+"\")");
            }
        });
    }
    
    /**
     * This only asks the page to run getAllHTML; nothing is returned here, so any result has to
     * come back through the page's scripts.
     */
    public void getAllHtml() {
        handler.post(new Runnable() {
            
            @Override
            public void run() {
                loadUrl("javascript:window.getAllHTML()");
            }
        });
    }
}
