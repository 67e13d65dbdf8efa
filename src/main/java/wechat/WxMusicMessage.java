/*
 * Declares an empty class; it has no fields or methods.
 */
package wechat;

public class WxMusicMessage {
}
