/*
 * Stand-in for the Kolvir OAuth service (com.cymelia.elf.oauth.KVServiceImpl), the sign-in
 * service the product ships separately; it is not in this tree. It keeps its clients, codes and
 * tokens in memory, for as long as the web application runs, and answers the runCommand requests
 * that its callers send (OAuthCommand, CreateServiceAccounts, ContentRuleEventToken,
 * OAuthShadowAccess, RedirectResource, OAuthServlet) in the shapes they read:
 * <Response><command>...</command></Response>.
 */
package com.cymelia.elf.oauth;

import com.cymelia.docushare.crypto.CryptoUtils;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.KVException;
import com.cymelia.elf.kolvir.KVService;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.jdom.Document;
import org.jdom.Element;

public class KVServiceImpl implements KVService {
    private static final long TOKEN_SECONDS = 3600;
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final SecureRandom random = new SecureRandom();
    /** encrypts the tokens handed on, with a key of this run only */
    private final SecretKeySpec key = new SecretKeySpec(random.generateSeed(16), "AES");
    /** client handle to client; the client's ID is its handle */
    private final Map<String, Client> clients = new ConcurrentHashMap<String, Client>();
    /** authorization code to the client it was granted to */
    private final Map<String, Client> codes = new ConcurrentHashMap<String, Client>();
    /** access or refresh token to the handle of the user who owns it */
    private final Map<String, String> owners = new ConcurrentHashMap<String, String>();

    private static final class Client {
        final String handle;
        final String secret;
        final String owner;

        Client(String handle, String secret, String owner) {
            this.handle = handle;
            this.secret = secret;
            this.owner = owner;
        }
    }

    public Document process(Document commandDocument) throws KVException {
        Element command = JDOMUtil.selectElement(commandDocument, "/service/*");
        if (command == null) {
            throw new KVException(KVException.INVALID_REQUEST, "No service command");
        }
        switch (Commands.valueOf(command.getName())) {
        case getInitialConfig:
            return new Document(new Element("OAuthConfig").addContent(new Element("serviceAccount")));
        case runCommand:
            Element request = JDOMUtil.selectElement(command, "command/request");
            if (request == null) {
                throw new KVException(KVException.INVALID_REQUEST, "No request");
            }
            return run(JDOMUtil.ref(request, "command", ""), request.getChild("data"));
        case diagnostics:
            Element diagnostics = new Element("diagnostics");
            diagnostics.addContent(new Element("clients").setText(String.valueOf(clients.size())));
            diagnostics.addContent(new Element("tokens").setText(String.valueOf(owners.size())));
            return new Document(new Element("service").addContent(diagnostics));
        default:
            return status(command.getName());
        }
    }

    private Document run(String command, Element data) throws KVException {
        Element answer = new Element(command);
        switch (command) {
        case "registerKVService": {
            // a client of the service, and a token of it on behalf of the service account
            Client client = register(value(data, "owner"));
            answer.addContent(new Element("clientHandle").setText(client.handle));
            String token = issue(client.owner);
            answer.addContent(new Element("tokenHandle").setText(token));
            break;
        }
        case "registerClient": {
            Client client = register(value(data, "owner"));
            answer.addContent(new Element("clientHandle").setText(client.handle));
            answer.addContent(new Element("ID").setText(client.handle));
            answer.addContent(new Element("secret").setText(client.secret));
            break;
        }
        case "grantAuthorization": {
            Client client = clients.get(value(data, "clientHandle"));
            if (client == null || !Boolean.parseBoolean(value(data, "allowed"))) {
                throw new KVException(KVException.ACCESS_DENIED, "Authorization not granted");
            }
            String code = newSecret(32);
            codes.put(code, client);
            String redirectURI = value(data, "redirectURI");
            String state = data == null ? null : data.getChildText("state");
            answer.addContent(new Element("redirectURI").setText(redirectURI
                    + (redirectURI.contains("?") ? "&" : "?") + "code=" + code
                    + (state == null || state.isEmpty() ? "" : "&state=" + state)));
            break;
        }
        case "accessToken": {
            Client client = clients.get(value(data, "client_id"));
            if (client == null || !client.secret.equals(value(data, "client_secret"))) {
                throw new KVException(KVException.ACCESS_DENIED, "Unknown client or wrong secret");
            }
            String owner;
            if ("refresh_token".equals(value(data, "grant_type"))) {
                owner = owners.remove(value(data, "refresh_token"));
            } else {
                Client granted = codes.remove(value(data, "code"));
                owner = granted == client ? client.owner : null;
            }
            if (owner == null) {
                throw new KVException(KVException.ACCESS_DENIED, "Invalid grant");
            }
            answer.addContent(new Element("access_token").setText(issue(owner)));
            answer.addContent(new Element("refresh_token").setText(issue(owner)));
            answer.addContent(new Element("token_type").setText("bearer"));
            answer.addContent(new Element("expires_in").setText(String.valueOf(TOKEN_SECONDS)));
            break;
        }
        case "createAccessToken":
            // handed on encrypted, as it is stored with the content rule that runs on it
            answer.addContent(new Element("token").setText(encrypt(issue(value(data, "owner")))));
            break;
        case "decryptToken": {
            String token = decrypt(value(data, "token"));
            if (!owners.containsKey(token)) {
                throw new KVException(KVException.ACCESS_DENIED, "Not a token of this service");
            }
            answer.addContent(new Element("token").setText(token));
            break;
        }
        default:
            throw new KVException(KVException.NOT_IMPLEMENTED, "Unknown OAuth command: " + command);
        }
        return new Document(new Element("Response").addContent(answer));
    }

    private Client register(String owner) {
        Client client = new Client(newSecret(24), newSecret(32), owner);
        clients.put(client.handle, client);
        return client;
    }

    private String issue(String owner) {
        String token = newSecret(48);
        owners.put(token, owner);
        return token;
    }

    private String newSecret(int length) {
        StringBuilder secret = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            secret.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        return secret.toString();
    }

    private static String value(Element data, String name) throws KVException {
        String value = data == null ? null : data.getChildTextTrim(name);
        if (value == null || value.isEmpty()) {
            throw new KVException(KVException.INVALID_REQUEST, "Missing " + name);
        }
        return value;
    }

    /** AES/CBC with a random IV, written before the cipher text, all in hex */
    private String encrypt(String token) throws KVException {
        try {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            return CryptoUtils.toHexString(iv) + CryptoUtils.toHexString(cipher.doFinal(token.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new KVException(KVException.INTERNAL_ERROR, e);
        }
    }

    private String decrypt(String encrypted) throws KVException {
        try {
            byte[] bytes = CryptoUtils.toByteArray(encrypted);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(Arrays.copyOf(bytes, 16)));
            return new String(cipher.doFinal(Arrays.copyOfRange(bytes, 16, bytes.length)), "UTF-8");
        } catch (Exception e) {
            throw new KVException(KVException.ACCESS_DENIED, "Not a token of this service", e);
        }
    }

    private static Document status(String command) {
        return new Document(new Element("service")
                .addContent(new Element(command).addContent(new Element("status").setText("true"))));
    }
}
