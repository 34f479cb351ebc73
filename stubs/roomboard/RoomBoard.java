// Stand-in for the room's controller board, a device that cannot be had here. A plain TCP
// server on 127.0.0.1 that reads the app's commands up to the terminator "(<>)" and answers
// each with an event in the shapes that the app reads. It speaks plain text, as the app sends
// while no password mode is set.
//   java -cp target/classes roomboard.RoomBoard 10001
package roomboard;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RoomBoard {

    private static final String TERMINATOR = "(<>)";

    private int iLights = 0;
    private int iRoomState = 0;

    public static void main(String[] args) throws IOException {
        int iPort = Integer.parseInt(args[0]);
        RoomBoard hBoard = new RoomBoard();
        try (ServerSocket hServer = new ServerSocket(iPort, 5, InetAddress.getLoopbackAddress())) {
            System.out.println("Room board listening on 127.0.0.1:" + iPort);
            while (true) {
                Socket hClient = hServer.accept();
                new Thread(() -> hBoard.Serve(hClient)).start();
            }
        }
    }

    private void Serve(Socket hClient) {
        System.out.println("Link opened from " + hClient.getRemoteSocketAddress());
        try (Socket hSocket = hClient) {
            Reader hIn = new InputStreamReader(hSocket.getInputStream(), StandardCharsets.ISO_8859_1);
            Writer hOut = new OutputStreamWriter(hSocket.getOutputStream(), StandardCharsets.ISO_8859_1);
            StringBuilder sBuffer = new StringBuilder();
            int iChar;
            while ((iChar = hIn.read()) >= 0) {
                sBuffer.append((char) iChar);
                int iEnd = sBuffer.indexOf(TERMINATOR);
                if (iEnd >= 0) {
                    String sMessage = sBuffer.substring(0, iEnd).trim();
                    sBuffer.delete(0, iEnd + TERMINATOR.length());
                    System.out.println("Received: " + sMessage.replaceAll("\\s+", " "));
                    String sReply = Answer(sMessage);
                    if (sReply != null) {
                        hOut.write(sReply + TERMINATOR + "\n");
                        hOut.flush();
                        System.out.println("Answered: " + sReply);
                    }
                }
            }
        } catch (IOException e) {
            System.out.println("Link error: " + e.getMessage());
        }
        System.out.println("Link closed");
    }

    private synchronized String Answer(String sMessage) {
        if (sMessage.startsWith("{")) {
            int iSequence = Field(sMessage, "iSequence");
            int iParm1 = Field(sMessage, "iParm1");
            switch (Field(sMessage, "iCmdSub1")) {
                case 2:
                    iLights = (iLights == 0) ? 1 : 0;
                    return Event(iSequence, 5, "\"iField_01\":" + iLights + ",\"iField_05\":" + iRoomState);
                case 7:
                    iRoomState = iParm1;
                    return Event(iSequence, 5, "\"iField_01\":" + iLights + ",\"iField_05\":" + iRoomState);
                case 5:
                    return Event(iSequence, 3, "\"iField_01\":1");
                case 6:
                    return Event(iSequence, 3, "\"iField_01\":2");
                default:
                    return null;
            }
        }
        String[] aParts = sMessage.split(",", -1);
        if (aParts.length > 3 && aParts[0].equals("1") && aParts[1].equals("2")) {
            return BookInfo("Check-in done", aParts[3]);
        }
        if (aParts.length > 3 && aParts[0].equals("1") && aParts[1].equals("3")) {
            return BookInfo("Check-out done", aParts[3]);
        }
        return null;
    }

    private static int Field(String sJson, String sName) {
        Matcher hMatch = Pattern.compile("\"" + sName + "\"\\s*:\\s*(\\d+)").matcher(sJson);
        return hMatch.find() ? Integer.parseInt(hMatch.group(1)) : -1;
    }

    private static String Event(int iSequence, int iCmdSub, String sData) {
        return "{\"sMsgType\":\"event\",\"iSequence\":" + iSequence + ",\"iCmd\":1,\"iCmdSub\":" + iCmdSub
                + ",\"aData\":[{" + sData + "}]}";
    }

    private static String BookInfo(String sStatus, String sRoom) {
        return "{\"sMsgType\":\"event\",\"sJsoType\":\"cRecBookInfo\",\"sBokStatStr\":\"" + sStatus
                + "\",\"sRoom\":\"" + sRoom + "\"}";
    }
}
