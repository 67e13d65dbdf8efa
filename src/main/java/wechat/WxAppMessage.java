/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package wechat;

public class WxAppMessage {
}
