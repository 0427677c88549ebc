/*
 * Package-private holder of the Base64 alphabet, in index order, and its padding character.
 */
package cn.mivaro.translator.business.translate.util;

class Shared {
    static String chars =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"; // Base64 编码字符表
    static char pad = '=';
}
