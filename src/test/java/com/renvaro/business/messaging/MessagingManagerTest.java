package com.renvaro.business.messaging;

import com.renvaro.selfservice.SignedIn;
import com.renvaro.server.StandInServer;
import com.renvaro.services.messaging.MessageRecipientStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class MessagingManagerTest {

    private static final UUID RentStatement = UUID.fromString("474e17a3-6872-413f-9c2f-a1cbde664945");
    private static final UUID RepairAppointment = UUID.fromString("f7eddcd2-91bd-4625-a6ff-dd0f588220e4");

    // Messages are kept encrypted on the device; a message read on another device stops counting as unread, and one
    // deleted there leaves the app, file and all, at the next synchronisation.
    @Test
    public void changesMadeElsewhereReachTheDevice() throws Exception {
        SignedIn.startServer();
        SignedIn.signIn("alice", "Rainbow42");
        // Ready means one unread message and the repair appointment loaded with a sender.
        SignedIn.waitFor("alice's messages", () -> MessagingManager.Instance.getNumberOfUnreadMessages() == 1
                && MessagingManager.Instance.getMessage(RepairAppointment) != null
                && MessagingManager.Instance.getMessage(RepairAppointment).getFrom() != null);
        File repairFile = new File(MessagingManager.getMessagingDirectory(), RepairAppointment + "." + Message.FileExtension);
        // ISO-8859-1 maps each byte to one character, so the raw file can be searched; the
        // sender's team name is absent from the bytes.
        assertFalse(new String(Files.readAllBytes(repairFile.toPath()), StandardCharsets.ISO_8859_1).contains("Repairs Team"));

        StandInServer.getState().setMessageStatus(RentStatement, "Read");
        StandInServer.getState().setMessageStatus(RepairAppointment, "Deleted");
        MessagingManager.Instance.synchroniseMessages();
        SignedIn.waitFor("the deleted message to leave", () -> MessagingManager.Instance.getMessage(RepairAppointment) == null);

        assertEquals(MessageRecipientStatus.Read, MessagingManager.Instance.getMessage(RentStatement).getStatus());
        // The unread count falls from 1 to 0.
        assertEquals(0, MessagingManager.Instance.getNumberOfUnreadMessages());
        // The deleted message's file is gone as well as its entry.
        assertFalse(repairFile.exists());
    }
}
