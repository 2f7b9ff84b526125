package app.control;

import app.state.NetworkState;
import app.util.HexCodec;

import com.ixveren.myav.MyAV;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Date;

class ReceiveLoop implements Runnable {
    final PlaylistRefresher owner;
    final int index;
    final InetAddress address;

    public void run() {

        while (true) {
            if (NetworkState.pendingCount == 1) {
                return;
            }
            if (PlaylistRefresher.sockets[this.index] == null) {
                return;
            }
            if (PlaylistRefresher.aesKeys[this.index] == null) {
                return;
            }
            if (PlaylistRefresher.aesKeys[this.index].length <= 0) {
                return;
            }
            byte[] buf = new byte[2048];
            DatagramPacket incomingPacket = new DatagramPacket(buf, buf.length);
            try {
                DatagramSocket dgSock = MyAV.udpDataSockets[this.index];
                if (dgSock == null) continue;
                dgSock.receive(incomingPacket);
                int len = incomingPacket.getLength();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byteArrayOutputStream.write(buf, 0, len);
                final byte[] received = byteArrayOutputStream.toByteArray();
                new Thread(new Runnable() {
                    public void run() {
                        PlaylistRefresher.lastHeartbeats[ReceiveLoop.this.index] = new Date().getTime();
                        byte[] bin = ReceiveLoop.this.owner.decryptPacket(received, PlaylistRefresher.sendKeys[ReceiveLoop.this.index], PlaylistRefresher.aesKeys[ReceiveLoop.this.index], PlaylistRefresher.hmacKeys[ReceiveLoop.this.index], ReceiveLoop.this.index);
                        byte[] hArr = Arrays.copyOfRange(received, 0, 26);
                        if (PlaylistRefresher.connectionIds == null || PlaylistRefresher.connectionIds[ReceiveLoop.this.index].length <= 0) return;
                        byte[] toCompare = new byte[]{-96, 30};
                        byte[] destination = Arrays.copyOfRange(hArr, 16, 18);
                        byte bTrackingID = hArr[7];
                        byte[] AckData = HexCodec.hexToBytes("d00d001000000003000000000000003080010000000000000000");
                        AckData[7] = (byte) PlaylistRefresher.sequences[ReceiveLoop.this.index];
                        if (PlaylistRefresher.connectionIds != null && PlaylistRefresher.connectionIds[ReceiveLoop.this.index].length > 0) {
                            AckData[15] = PlaylistRefresher.connectionIds[ReceiveLoop.this.index][0];
                        }
                        byte[] bProtoData = HexCodec.hexToBytes("00000005000000010000000600000000");
                        bProtoData[3] = bTrackingID;
                        bProtoData[11] = bTrackingID;
                        PlaylistRefresher.sequences[ReceiveLoop.this.index] = PlaylistRefresher.sequences[ReceiveLoop.this.index] + 1;
                        byte[] encAckData = ReceiveLoop.this.owner.encryptPacket(AckData, bProtoData, PlaylistRefresher.sendKeys[ReceiveLoop.this.index], PlaylistRefresher.aesKeys[ReceiveLoop.this.index], PlaylistRefresher.hmacKeys[ReceiveLoop.this.index]);
                        if (encAckData != null) {
                            ReceiveLoop.this.owner.outPacket = new DatagramPacket(encAckData, encAckData.length, address, 5050);
                            try {
                                DatagramSocket dgSock = MyAV.udpDataSockets[ReceiveLoop.this.index];
                                if (dgSock != null) {
                                    dgSock.send(ReceiveLoop.this.owner.outPacket);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (!Arrays.equals(toCompare, destination) || bin == null || bin.length <= 70) return;
                        byte[] bArr = Arrays.copyOfRange(bin, 66, bin.length);
                    }
                }).start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    ReceiveLoop(PlaylistRefresher owner, int n, InetAddress inetAddress) {
        this.owner = owner;
        this.index = n;
        this.address = inetAddress;
    }
}
