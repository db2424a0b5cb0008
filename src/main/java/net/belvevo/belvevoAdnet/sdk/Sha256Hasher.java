/*
 * Hashes a string with SHA-256 over 50 rounds, each digesting the previous round's hex output with
 * a fixed salt appended; the result is 64 lowercase hex characters.
 */
package net.belvevo.belvevoAdnet.sdk;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.belvevo.belvevoAdnet.constants.AdNetConstants;

/**
 * SHA256でハッシュ化するクラス
 */
public final class Sha256Hasher implements AdNetConstants{

    //ハッシュ化の基点となるメッセージダイジェストファクトリ
    private MessageDigest md = null;
    
    /**
     * コンストラクタ
     */
    public Sha256Hasher(){
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * byte配列を16進数の文字列に変換
     * 
     * @param bytes byte配列
     * @return 16進数表記の文字列
     */
    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Formatting a Byte with %02x adds 256 to negatives, so -1 becomes ff and each byte
            // gives exactly two digits.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * SHA-256でハッシュ化（ソルトを付けて50回繰り返す）
     * @param value 文字列
     * @return 16進数表記の文字列
     */
    public final String hash(String value) {
    	String result = value;
        for(int i=0;i<50;i++){
        	String salted = result+"HASH_SALT_PLACEHOLDER";
	        // digest resets the shared MessageDigest, so rounds don't mix, but one hasher must not
	        // run on two threads at once.
	        md.update(salted.getBytes());
	        result = toHex(md.digest());
        }
        return result;
    }

}
