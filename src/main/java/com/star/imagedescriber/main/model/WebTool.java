/*
 * An immutable link entry with public final fields, set once in the constructor and read directly
 * by callers.
 */
package com.star.imagedescriber.main.model;

/**
 * A web tool link; useSystemBrowser tells whether it opens outside the app.
 */
public class WebTool {
    public final String name;
    public final String url;
    public final boolean useSystemBrowser;

    public WebTool(String name, String url, boolean useSystemBrowser) {
        this.name = name;
        this.url = url;
        this.useSystemBrowser = useSystemBrowser;
    }
}
