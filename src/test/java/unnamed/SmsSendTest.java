/*
 * Replaces the emulator's "sms" connection with a dynamic proxy, sends an invitation through the
 * form, and checks what the connection received. It also checks that the number field is cleared
 * and that Back returns to the main menu. seen is static and only ever added to, so the exact-list
 * assertion holds only while one send happens per run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.PurchaseMenuTest.press;
import static unnamed.PurchaseMenuTest.shown;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.Test;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorDelegate;

public class SmsSendTest {
    // what reaches the SMS connection: the address, the text, and the screen shown meanwhile
    private static final List<Object> seen = new ArrayList<Object>();

    // MicroEmulator's connection for "sms://", replaced by one that notes what it gets and sends nothing
    private static Object smsStandIn(Class<?> type) {
        // The same handler serves the connector, the connection and the message, answering by
        // method name. open returns a connection proxy and newMessage returns a message proxy.
        // Every other method returns null, which suits methods with no return value.
        return Proxy.newProxyInstance(SmsSendTest.class.getClassLoader(), new Class<?>[] {type}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws IOException {
                if (method.getName().equals("open")) {
                    seen.add(args[0]);
                    // The screen class is noted at the moment of opening, to show which screen is
                    // up while sending.
                    seen.add(GameApp.getInstance().getScreen().getClass());
                    return smsStandIn(MessageConnection.class);
                } else if (method.getName().equals("newMessage")) {
                    return smsStandIn(TextMessage.class);
                } else if (method.getName().equals("setPayloadText")) {
                    seen.add(args[0]);
                } else if (method.getName().equals("send")) {
                    // Failing the send makes the game take its error path, and the test still
                    // expects the main menu back.
                    throw new IOException("not sent");
                }
                return null;
            }
        });
    }

    @Test
    public void theInvitationGoesToTheSmsConnectionAndTheMainMenuReturns() throws Exception {
        Phone.start();
        // Registering the proxy for the "sms" scheme takes effect for the connections the game
        // opens after this point.
        ImplFactory.registerGCF("sms", smsStandIn(ConnectorDelegate.class));
        Phone.choose("Послать другу");
        Form form = (Form) shown("Послать игру другу");
        ((TextField) form.get(0)).setString("5550123");
        // The number is set directly on the TextField instead of being typed, then the send
        // command is pressed through the event thread.
        press("Послать");
        Phone.waitFor(MainMenuScreen.class);
        assertEquals(Arrays.asList("sms://5550123", SmsSendScreen.class,
                "Попробуй эту игру на мобильный:\nhttp://get.gamesend.example/send/?0"), seen);
        // After the send the number field is empty, ready for the next invitation.
        assertEquals("", ((TextField) form.get(0)).getString());

        Phone.choose("Послать другу");
        shown("Послать игру другу");
        press("Назад");
        Phone.waitFor(MainMenuScreen.class);
        // The main menu is drawn on GameCanvas, so the current Displayable must be that canvas and
        // no longer the form.
        assertTrue(GameApp.getInstance().getCurrent() instanceof GameCanvas);
    }
}
