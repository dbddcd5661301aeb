/*
 * Builds an HTTP Digest Authorization header value from a server's WWW-Authenticate challenge.
 * getAutorization splits the challenge into a scheme word and lowercased key/value pairs. For the
 * Digest scheme it passes realm, qop and nonce to encodeMD5, which hashes the credentials through
 * digestMD5 into lowercase hex. One shared SecureRandom supplies the client nonce for every call.
 */
package cytalor.api.cmn.connection;

import cytalor.api.cmn.data.Util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.logging.Logger;

public class Authenticator {

    private static final Logger logger = Logger.getLogger(Authenticator.class.getName());

    private static final SecureRandom random = new SecureRandom();

    /**
     * Returns null when the challenge is empty or its scheme is not Digest, compared
     * case-insensitively. Example: Digest realm="r", nonce="n", qop="auth" yields the keys realm,
     * nonce and qop with the values r, n and auth.
     */
    public static String getAutorization(String requestMethod, String reqPath, String login, String password, String authResponse) {
        if (!Util.isEmptyString(authResponse)) {
            TreeMap prp = new TreeMap();
            //Authorization type; first word
            String authSchema = new StringTokenizer(authResponse, " ").nextToken();
            // Removes the scheme word, then splits the rest on commas; each piece is trimmed and
            // has all double quotes removed.
            StringTokenizer st = new StringTokenizer(authResponse.replaceFirst(authSchema, ""), ",");
            while (st.hasMoreTokens()) {
                String pair = st.nextToken().trim();
                String unquoted = pair.replaceAll("\"", "");
                StringTokenizer stPair = new StringTokenizer(unquoted, "=");
                // The key is the text before the first '=', lowercased; the value is everything
                // after the first '=', so a value may itself contain '='. A piece without '=' maps
                // to an empty value, and a repeated key keeps its last value.
                prp.put(stPair.hasMoreTokens() ? stPair.nextToken().toLowerCase() : "",
                        unquoted.indexOf('=') >= 0 ? unquoted.substring(unquoted.indexOf('=') + 1) : "");

            }

            if (authSchema.toLowerCase().equals("digest")) {
                return encodeMD5(requestMethod, reqPath, login, password,
                        (String)  prp.get("realm"),
                        (String) prp.get("qop"),
                        (String) prp.get("nonce"));
            }

        }
        return null;
    }

    /**
     * The response hash is MD5(ha1:nonce:ha2) when qop is empty and
     * MD5(ha1:nonce:00000001:cnonce:qop:ha2) otherwise, where ha1 hashes login:realm:password and
     * ha2 hashes method:uri. The header always carries the fixed nonce count 00000001, the cnonce
     * and a qop field, even when qop is empty.
     */
    private static String encodeMD5(String requestMethod, String reqPath, String loginName, String password, String realm, String qop, String nonce) {
        // A challenge without qop is treated like an empty qop
        if (qop == null) {
            qop = "";
        }
        String cnonce = digestMD5(Long.toString(random.nextLong()));
        String ha1 = digestMD5(loginName + ":" + realm + ":" + password);
        String ha2 = digestMD5(requestMethod + ":" + reqPath);
        String response = qop.equals("") ? digestMD5(ha1 + ":" + nonce + ":" + ha2) : digestMD5(ha1 + ":" + nonce + ":" + "00000001" + ":" + cnonce + ":" + qop + ":" + ha2);
        return "Digest username=\"" + loginName + "\", realm=\"" + realm + "\", qop=\"" + qop + "\", algorithm=\"MD5\", uri=\"" + reqPath + "\", nonce=\"" +
                nonce + "\", nc=\"" + "00000001" + "\", cnonce=\"" + cnonce + "\", response=\"" + response + "\"";
    }

    /**
     * Returns the 16-byte MD5 of the string's bytes, taken in the platform default charset, as 32
     * lowercase hex characters. If MD5 is unavailable it logs the error and returns an empty
     * string.
     */
    private static String digestMD5(String source) {
        String ret;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(source.getBytes());
            StringBuffer resB = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Shifts negative bytes into the range 0..255 and pads single digits with a zero:
                // byte -1 becomes ff and byte 10 becomes 0a.
                String s = Integer.toHexString(digest[i] < 0 ? digest[i] + 256 : digest[i]);
                resB.append(s.length() < 2 ? "0" + s : s);
            }
            ret = resB.toString();
        } catch (NoSuchAlgorithmException ex) {
            logger.info(ex.getMessage());
            ret = "";
        }
        return ret;
    }
}
