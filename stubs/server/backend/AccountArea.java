/*
 * Stands in for the backend's account/ service: user accounts kept in memory (register, login, editUser,
 * changePassword, recoverPassword, resendEmail, logout). Replies use the envelope the account screens read:
 * {"response":{"status","data":{user}}} or {"response":{"status":"error","error-code","message"}}.
 * A new e-mail account is inactive until its activation link is followed (activate(), for tests); an account
 * made with a facebook-id is active at once. Error codes: 101 wrong e-mail or password, 102 account not
 * activated (with activate_resend=1), 103 e-mail already used, 104 missing or invalid field, 105 no such user,
 * 106 wrong old password, 107 password too weak (at least 8 characters with a letter and a digit).
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import org.json.JSONObject;

/**
 * Keeps accounts in memory and answers the account calls: handle picks a private method by the
 * call's method name, and each one checks its parameters, edits the shared maps and builds the
 * reply with Backend.ok or Backend.error. Every account sits in two maps at once, by id and by
 * lower-cased e-mail, so any change of e-mail must move the e-mail key. Passwords are kept only as
 * a random salt and a SHA-256 hash of salt plus password, and are checked by rehashing. handle,
 * activate and resetPassword are synchronized on the instance, so calls never interleave over the
 * maps or the id counter.
 */
public class AccountArea implements Backend.Area {
    /**
     * facebookId is "" for an e-mail account, never null; salt and hash are always set by
     * setPassword, even for a Facebook account made without a password.
     */
    static final class Account {
        int id;
        String name, email, phone, facebookId, salt, hash;
        boolean active;
        String activationToken, resetToken;
    }

    /**
     * Both maps hold the same Account objects. byId keeps registration order, which decides the
     * winner in the Facebook lookup in login, and byEmail is keyed by the trimmed, lower-cased
     * address.
     */
    private final Map<Integer, Account> byId = new LinkedHashMap<>();
    private final Map<String, Account> byEmail = new HashMap<>();
    /**
     * Ids count up from 1001, one per registration, and are never reused, because accounts are
     * never removed.
     */
    private int nextId = 1001;
    private final SecureRandom random = new SecureRandom();

    @Override
    public synchronized Object handle(Backend.Call c) throws Exception {
        // A missing method name gets null, the same as any name the switch does not list.
        if (c.method == null) return null;
        switch (c.method) {
            case "register": return register(c);
            case "login": return login(c);
            case "editUser": return editUser(c);
            case "changePassword": return changePassword(c);
            case "recoverPassword": return recoverPassword(c);
            case "resendEmail": return resendEmail(c);
            case "logout": return logout(c);
            default: return null;
        }
    }

    private Object register(Backend.Call c) throws Exception {
        String name = trim(c.param("name")), email = lower(c.param("email")), pass = c.param("password");
        String fb = trim(c.param("facebook-id"));
        if (name.isEmpty() || !validEmail(email)) return Backend.error(104, "Completeaza numele si o adresa de e-mail valida.");
        if (byEmail.containsKey(email)) return Backend.error(103, "Exista deja un cont cu adresa " + email + ".");
        // Password strength is only required for e-mail sign-ups. With a facebook-id, a missing
        // password is hashed as "" at the setPassword call below.
        if (fb.isEmpty() && !strongPassword(pass))
            return Backend.error(107, "Parola trebuie sa aiba minim 8 caractere (din care minim o cifra si minim o litera).");
        Account a = new Account();
        a.id = nextId++;
        a.name = name;
        a.email = email;
        a.phone = trim(c.param("phone"));
        a.facebookId = fb;
        setPassword(a, pass == null ? "" : pass);
        a.active = !fb.isEmpty();
        if (!a.active) a.activationToken = UUID.randomUUID().toString();
        byId.put(a.id, a);
        byEmail.put(email, a);
        return Backend.ok(user(a));
    }

    private Object login(Backend.Call c) throws Exception {
        String fb = trim(c.param("facebook-id"));
        Account a;
        if (!fb.isEmpty()) {
            a = null;
            // The loop never breaks, so if two accounts share a facebook-id, the one registered
            // last is used. This path needs no password.
            for (Account x : byId.values()) if (fb.equals(x.facebookId)) a = x;
            if (a == null) return Backend.error(101, "Nu exista niciun cont legat de acest profil Facebook.");
        } else {
            a = byEmail.get(lower(c.param("email")));
            // A missing password is compared as "", and an unknown e-mail and a wrong password
            // give the same 101 reply.
            if (a == null || !a.hash.equals(hash(a.salt, c.param("password") == null ? "" : c.param("password"))))
                return Backend.error(101, "Adresa de e-mail sau parola gresita.");
        }
        // The activation check comes after the credentials, so 102 is only given to a caller who
        // proved the e-mail and password or the Facebook link.
        if (!a.active) {
            JSONObject r = Backend.error(102, "Contul nu este activat.");
            r.getJSONObject("response").put("activate_resend", 1);
            return r;
        }
        return Backend.ok(user(a));
    }

    private Object editUser(Backend.Call c) throws Exception {
        Account a = account(c.param("id-user"));
        if (a == null) return Backend.error(105, "Utilizatorul nu exista.");
        String name = trim(c.param("name")), email = lower(c.param("email"));
        if (name.isEmpty() || !validEmail(email)) return Backend.error(104, "Completeaza numele si o adresa de e-mail valida.");
        Account other = byEmail.get(email);
        if (other != null && other != a) return Backend.error(103, "Exista deja un cont cu adresa " + email + ".");
        // The e-mail duplicate check above must come first; the old key is then removed before the
        // new one is added, so an unchanged address is simply put back under the same key.
        byEmail.remove(a.email);
        a.name = name;
        a.email = email;
        a.phone = trim(c.param("phone"));
        String fb = trim(c.param("facebook-id"));
        // An empty facebook-id leaves any existing link in place, so editUser can add or change
        // the link but not remove it.
        if (!fb.isEmpty()) a.facebookId = fb;
        byEmail.put(email, a);
        return Backend.ok(user(a));
    }

    private Object changePassword(Backend.Call c) throws Exception {
        Account a = account(c.param("id-user"));
        if (a == null) return Backend.error(105, "Utilizatorul nu exista.");
        String old = c.param("old-password"), neu = c.param("new-password");
        // The old password is checked before the new one's strength. A successful change draws a
        // fresh salt in setPassword.
        if (old == null || !a.hash.equals(hash(a.salt, old))) return Backend.error(106, "Parola veche nu este corecta.");
        if (!strongPassword(neu))
            return Backend.error(107, "Parola trebuie sa aiba minim 8 caractere (din care minim o cifra si minim o litera).");
        setPassword(a, neu);
        return message(Backend.ok(""), "Parola a fost schimbata.");
    }

    private Object recoverPassword(Backend.Call c) throws Exception {
        Account a = byEmail.get(lower(c.param("email")));
        if (a == null) return Backend.error(105, "Nu exista niciun cont cu aceasta adresa de e-mail.");
        // Each request replaces any earlier token; only resetPassword reads it.
        a.resetToken = UUID.randomUUID().toString();
        return message(Backend.ok(""), "Ti-am trimis pe e-mail un link pentru resetarea parolei.");
    }

    private Object resendEmail(Backend.Call c) throws Exception {
        Account a = byEmail.get(lower(c.param("email")));
        if (a == null) return Backend.error(105, "Nu exista niciun cont cu aceasta adresa de e-mail.");
        // An already active account, including every Facebook account, is refused with 104 rather
        // than a code of its own.
        if (a.active) return Backend.error(104, "Contul este deja activat.");
        a.activationToken = UUID.randomUUID().toString();
        return message(Backend.ok(""), "E-mailul de activare a fost retrimis.");
    }

    private Object logout(Backend.Call c) throws Exception {
        Account a = account(c.param("id-user"));
        if (a == null) return Backend.error(105, "Utilizatorul nu exista.");
        // Only the id is checked; no session is kept, so nothing changes.
        return message(Backend.ok(""), "Delogat.");
    }

    // --- what the e-mailed links do (the pages are on another host): for tests ---

    /** Follows the activation link sent to this address; false when there is none pending. */
    public synchronized boolean activate(String email) {
        Account a = byEmail.get(lower(email));
        // Facebook accounts never get a token, so they always give false here.
        if (a == null || a.activationToken == null) return false;
        a.active = true;
        a.activationToken = null;
        return true;
    }

    /** The reset-password page: sets a new password for the holder of a reset token. */
    public synchronized boolean resetPassword(String email, String newPassword) {
        Account a = byEmail.get(lower(email));
        // A weak password gives false and keeps the token, so the reset can be tried again.
        if (a == null || a.resetToken == null || !strongPassword(newPassword)) return false;
        setPassword(a, newPassword);
        a.resetToken = null;
        return true;
    }

    // --- helpers ---

    private static JSONObject user(Account a) throws Exception {
        return new JSONObject().put("name", a.name).put("email", a.email)
                .put("username", a.email.substring(0, a.email.indexOf('@')))
                .put("city", "").put("judet", "").put("id_tara", "1")
                .put("id_user", String.valueOf(a.id)).put("status", a.active ? 1 : 0)
                .put("anunturi", 0).put("phone", a.phone);
    }

    private static JSONObject message(JSONObject reply, String message) throws Exception {
        reply.getJSONObject("response").put("message", message);
        return reply;
    }

    private Account account(String id) {
        try {
            // A null id is trimmed to "", which fails to parse, so a missing, blank or non-numeric
            // id gives null, the same as an unknown one.
            return byId.get(Integer.parseInt(trim(id)));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void setPassword(Account a, String password) {
        // 12 random bytes become a 24-character hex salt, drawn anew on every password set.
        byte[] s = new byte[12];
        random.nextBytes(s);
        a.salt = java.util.HexFormat.of().formatHex(s);
        a.hash = hash(a.salt, password);
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // The digest is of the salt followed by the password as UTF-8, giving 64 hex
            // characters; login and changePassword repeat this with the stored salt.
            return java.util.HexFormat.of().formatHex(md.digest((salt + password).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean strongPassword(String p) {
        // "parola12" passes; "parolaaa" fails for want of a digit, and "abc1234" fails for being 7
        // characters long.
        return p != null && p.length() >= 8 && p.matches(".*[A-Za-z].*") && p.matches(".*[0-9].*");
    }

    static boolean validEmail(String e) {
        return e != null && e.matches("^[_A-Za-z0-9-+]+(\\.[_A-Za-z0-9-+]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$");
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static String lower(String s) {
        // Locale.ROOT keeps the lower-casing the same whatever the default locale, so e-mail keys
        // match on any machine.
        return trim(s).toLowerCase(java.util.Locale.ROOT);
    }
}
