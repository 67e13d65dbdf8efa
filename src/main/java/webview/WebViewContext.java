/*
 * Declares an empty class; it has no fields or methods.
 */
package webview;

public class WebViewContext {
}
