package com.cymelia.raptor.kite.intake;

import static org.junit.Assert.assertEquals;

import com.google.inject.Provider;
import com.cymelia.docushare.shadow.application.asset.MimeTyper;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.util.JDOMUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A mail to a folder that takes mail from users with access, sent from an address that several
 * users share, on a fake shadow service: the task's own session may add content to the folder,
 * and of the users only those named permitted may.
 */
public class UploadEmailTaskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void ownerIsAUserWithTheSendersAddressWhoMayAddFolderContent() throws Exception {
        assertEquals(Arrays.asList("not uploaded", "User-12", "User-12"), Arrays.asList(
                upload("User-11"),
                upload("User-11", "User-12+"),
                upload("User-11", "User-12+", "User-13+")));
    }

    /** Runs the task for users with the sender's address (a trailing + marks one permitted); returns the owner posted. */
    private String upload(String... users) throws Exception {
        Path source = folder.newFolder().toPath();
        Files.write(source.resolve("message.log"), "Hello".getBytes("UTF-8"));
        Element userObjects = new Element("objects");
        List<String> permitted = new ArrayList<String>();
        for (String user : users) {
            userObjects.addContent(new Element("object").setAttribute("handle", user.replace("+", "")));
            if (user.endsWith("+")) {
                permitted.add(user.replace("+", ""));
            }
        }
        Document usersDoc = new Document(new Element("found").addContent(userObjects));
        List<String> owners = new ArrayList<String>();
        ShadowAccess shadow = (ShadowAccess) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ShadowAccess.class}, (proxy, method, args) -> {
                    String uri = (String) args[0];
                    if (method.getName().equals("post") && uri.equals("/elf/content")) {
                        return JDOMUtil.jdomParse("<content><data ref=\""
                                + folder.newFile().toURI() + "\"/></content>");
                    } else if (method.getName().equals("post") && uri.equals("/elf/objects")) {
                        owners.add(JDOMUtil.ref((Document) args[1],
                                "/request/objects/object/com.cymelia.xcm.elf.Owned/owner", ""));
                        return JDOMUtil.jdomParse("<objects><object handle=\"Document-1\"/></objects>");
                    } else if (uri.equals("/elf/users/emailAddress/ann@example.com")) {
                        return usersDoc;
                    } else if (uri.startsWith("/object/Collection-5/elf/ACL/permissions/")) {
                        // the task's session may add content; each user as permitted
                        boolean allowed = !uri.contains("/user/") || permitted.contains(uri.split("/")[7]);
                        return JDOMUtil.jdomParse("<effectiveACL><addFolderContent>" + allowed
                                + "</addFolderContent></effectiveACL>");
                    }
                    return new Document(new Element("found"));
                });
        Element documents = JDOMUtil.jdomParse("<documents><document id=\"m.xml\" serverAlias=\"box@example.com\">"
                + "<request><objects><object class=\"com.cymelia.xcm.falcon.Document\">"
                + "<com.cymelia.xcm.elf.Displayable><title>Hello</title></com.cymelia.xcm.elf.Displayable>"
                + "<com.cymelia.xcm.elf.ContentBearing><filename>message.log</filename></com.cymelia.xcm.elf.ContentBearing>"
                + "<com.cymelia.xcm.falcon.email.EmailMessage><sender>Ann &lt;ann@example.com&gt;</sender>"
                + "</com.cymelia.xcm.falcon.email.EmailMessage></object></objects></request></document></documents>")
                .getRootElement();
        Document folderDoc = JDOMUtil.jdomParse("<found><objects><object handle=\"Collection-5\"><MailReceivable>"
                + "<mailStoreOption>messageContentOnly</mailStoreOption>"
                + "<whoCanMailToFolder>usersWithAccess</whoCanMailToFolder></MailReceivable></object></objects></found>");
        UploadEmailTask task = new UploadEmailTask("m", source, new Element("config"), documents, null, null,
                "token", folderDoc, (token, ex) -> null);
        set(task, "shadowAccessProvider", (Provider<ShadowAccess>) () -> shadow);
        set(task, "mimeTyper", new MimeTyper(null));
        task.taskBody();
        return owners.isEmpty() ? "not uploaded" : String.join(",", owners);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = UploadShadowAccessTask.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
