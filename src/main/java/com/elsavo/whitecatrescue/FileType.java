/*
 * Lists the file kinds that the local asset server tells apart, each with an optional lowercase
 * hex signature of its leading bytes; the detector compares a file's head against these codes, and
 * kinds without a signature are left for the extension to decide.
 */
package com.elsavo.whitecatrescue;

/**
 * The file types that the local server knows. {@link FileTypeDetector#getType} gives the first one,
 * in declaration order, whose code starts the file's leading bytes in hex.
 */
public enum FileType {
    HTML,
    CSS,
    JS,
    PNG("89504e47"),
    JPG("ffd8ff"),
    JSON,
    MP3("494433"),
    WEBM("1a45dfa3"),
    TTF("00010000"),
    WASM("0061736d"),
    SK,
    ATLAS,
    ANI,
    LS,
    LM,
    LMAT,
    LANI,
    TXT,
    LH,
    SCENE,
    OGG("4f676753"),
    M4A,
    /**
     * At sixteen hex characters this is the longest code, so detection has to read at least eight
     * leading bytes for it ever to match.
     */
    UNITYWEB("556e697479576562"),
    WAV("52494646"),
    DBBIN("44424454"),
    FNT,
    DAT,
    GIF("47494638"),
    WOFF2("774f4632");

    /**
     * Lowercase hex of the bytes that begin every file of this type.
     */
    public final String code;

    FileType(String code) {
        this.code = code;
    }

    /**
     * A type whose files begin with no fixed bytes: its code holds a character that no hex string
     * has, so it never matches by content and the extension decides.
     */
    FileType() {
        this("-");
    }
}
