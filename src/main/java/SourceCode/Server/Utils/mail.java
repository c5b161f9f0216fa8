package SourceCode.Server.Utils;

import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sends the exporter's mails through the SMTP server that the mail.smtp.* properties name.
 */
public class mail {

    /**
     * Sends only when isSend and mail.smtp.send.enable are on, and mail.smtp.send.when is "all" or
     * names the kind of this mail ("error" when isError, else "success"). The subject is headed by
     * mail.smtp.subject. A failure is logged, never thrown.
     */
    public static void send(Properties props, boolean isSend, String subject, String content, boolean isError) {
        String when = props.getProperty("mail.smtp.send.when", "");
        if (!isSend || !Boolean.parseBoolean(props.getProperty("mail.smtp.send.enable"))
                || !(when.equalsIgnoreCase("all") || when.equalsIgnoreCase(isError ? "error" : "success"))) {
            return;
        }
        Authenticator authenticator = new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(props.getProperty("mail.smtp.username"), props.getProperty("mail.smtp.password"));
            }
        };
        try {
            Session session = Session.getInstance(props, Boolean.parseBoolean(props.getProperty("mail.smtp.auth")) ? authenticator : null);
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(props.getProperty("mail.smtp.from")));
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(props.getProperty("mail.smtp.to")));
            message.setSubject((props.getProperty("mail.smtp.subject", "") + " " + subject).trim(), "UTF-8");
            message.setText(content, "UTF-8");
            Transport.send(message);
        } catch (MessagingException ex) {
            Logger.getLogger(mail.class.getName()).log(Level.SEVERE, "Can't send mail [" + subject + "]", ex);
        }
    }
}
