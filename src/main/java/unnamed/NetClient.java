/*
 * Sends game packets to a server on a background thread and hands each server reply to the owning
 * GameView. Callers call enqueue, send or sendPacket to queue raw packets. The worker loop in run
 * batches up to 255 queued packets into one frame with an offset/type table and checksums. It
 * sends the frame by HTTP POST or over a plain socket, and keeps resending it until a non-null
 * reply arrives. The worker thread and callers share the queue, the pending frame and the open
 * streams, so these are volatile or guarded by locks. shutdown stops the loop by clearing the
 * thread reference that run checks.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;

public final class NetClient implements Runnable, WatchDogListener {
   private volatile Connection connection;
   private GameView owner;
   private String url;
   /**
    * Transport selector, fixed by the constructor: 0 sends by HTTP POST, 2 sends over a raw
    * socket.
    */
   public int mode;
   /**
    * True only when the address given to the constructor equals the configured connection URL
    * string exactly.
    */
   public boolean isEntryServer;
   /**
    * The run loop continues only while this still references the worker thread, so setting it to
    * null ends the loop at its next check.
    */
   private volatile Thread thread;
   private volatile Vector outQueue = new Vector();
   /**
    * Frame currently being sent. Its first byte counts the remaining retries after timeouts. It
    * stays set until a non-null response arrives, so a failed frame is resent before any newly
    * queued packets.
    */
   private byte[] pendingData;
   private boolean connected;
   private volatile OutputStream outStream = null;
   private volatile InputStream inStream = null;
   /**
    * Counts consecutive socket I/O failures. It is reset whenever no frame is pending, and it
    * wraps back to 0 at 90.
    */
   private volatile int ioAttempts = 0;

   /**
    * Rejects modes other than 0 and 2 and a null address, builds the URL, and starts the worker
    * thread at once, so packets may be sent as soon as they are queued.
    */
   public NetClient(GameView owner, int mode, String address) {
      if (mode != 0 && mode != 2) {
         throw new IllegalArgumentException();
      } else if (address == null) {
         throw new NullPointerException();
      } else {
         this.owner = owner;
         this.mode = mode;
         if (mode == 0) {
            this.url = new StringBuffer().append("http://").append(address).toString();
         } else {
            this.url = address;
         }

         // compareTo returns 0 only for identical strings, so this is an exact, case-sensitive
         // match against the configured URL.
         if (address.compareTo(GameSettings.getInstance().getConnectionUrl()) == 0) {
            this.isEntryServer = true;
         } else {
            this.isEntryServer = false;
         }

         this.thread = new Thread(this);
         this.thread.start();
      }
   }

   /**
    * Closes whatever connection and streams are currently open. Being synchronized, it cannot run
    * at the same time as shutdown or clearQueue.
    */
   public final synchronized void cancel() {
      this.closeStreams();
   }

   /**
    * Closes the input stream, then the output stream, then the connection. Each is set to null
    * even when its close fails, so a later call does nothing for it.
    */
   private void closeStreams() {
      try {
         if (this.inStream != null) {
            try {
               this.inStream.close();
            } catch (IOException e) {
               e.printStackTrace();
            }

            this.inStream = null;
         }

         if (this.outStream != null) {
            try {
               this.outStream.close();
            } catch (IOException e) {
               e.printStackTrace();
            }

            this.outStream = null;
         }

         if (this.connection != null) {
            try {
               this.connection.close();
            } catch (IOException e) {
               e.printStackTrace();
            }

            this.connection = null;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Waits 100 ms, then clears the thread reference so run exits. It then drops the pending frame
    * and queued packets and closes the connection, swallowing any error.
    */
   public final synchronized void shutdown() {
      try {
         sleep(100L);
         this.thread = null;
         this.clearQueue();
         if (this.connection != null) {
            this.connection.close();
            this.connection = null;
         }
      } catch (Exception e) {
      }
   }

   public final synchronized boolean isConnected() {
      return this.connected;
   }

   /**
    * Drops both the frame awaiting a reply and every queued packet. run therefore builds nothing
    * new until more packets are enqueued.
    */
   public final synchronized void clearQueue() {
      this.pendingData = null;
      this.outQueue.removeAllElements();
   }

   private static void sleep(long millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
      }
   }

   /**
    * Once set, connected stays true; nothing here clears it.
    */
   private void markConnected() {
      if (!this.connected) {
         this.connected = true;
      }
   }

   /**
    * Mode 2 hands off to sendSocket. Otherwise it posts the frame over HTTP and returns the body,
    * or null on a 4xx or 5xx status or an I/O error. Timeouts reach run as InterruptedIOException,
    * which lets run count retries. The finally block always closes the streams and stops the
    * watchdog.
    */
   private byte[] sendRequest(byte[] data) throws IOException {
      if (this.mode == 2) {
         return this.sendSocket(data, this.url);
      }

      ConnectionWatchDog watchdog = new ConnectionWatchDog(this);

      try {
         this.connection = Connector.open(this.url);

         watchdog.resetIdleTime();
         this.markConnected();
         HttpConnection http = (HttpConnection)this.connection;
         http.setRequestMethod("POST");
         http.setRequestProperty("Content-Type", "application/octet-stream");
         http.setRequestProperty("Accept", "application/xhtml+xml");
         http.setRequestProperty("Connection", "close");
         http.setRequestProperty("Cache-Control", "no-cache");
         this.outStream = http.openOutputStream();
         // The first byte is the retry counter and is not sent.
         this.outStream.write(data, 1, data.length - 1);
         int responseCode = http.getResponseCode();
         watchdog.resetIdleTime();
         // Error statuses give null rather than an exception, so run keeps the frame pending and
         // resends it.
         if (responseCode >= 400 && responseCode < 500) {
            http.getResponseMessage();
            return null;
         }

         if (responseCode >= 500 && responseCode < 600) {
            http.getResponseMessage();
            return null;
         }

         // getLength gives -1 when the length is unknown. In that case count never equals length,
         // and the loop below reads until end of stream.
         int length = (int)http.getLength();
         this.inStream = http.openInputStream();
         int count = 0;
         int sinceReset = 0;
         ByteArrayOutputStream response = new ByteArrayOutputStream();

         int read;
         // Stops at end of stream or once the declared length has been read. For example, a
         // declared length of 300 stops after the 300th byte.
         while ((read = this.inStream.read()) != -1 && count != length) {
            response.write(read);
            count++;
            // The idle timer is reset every 1025 bytes, so a long but steady download is not
            // treated as stalled.
            if (++sinceReset > 1024) {
               sinceReset = 0;
               watchdog.resetIdleTime();
            }
         }

         if (count < length) {
            // the connection closed before the declared length
            throw new IOException();
         }

         // Drains and discards any bytes beyond the declared length before the connection is
         // closed.
         while (this.inStream.read() != -1) {
         }

         watchdog.resetIdleTime();
         return response.toByteArray();
      } catch (InterruptedIOException e) {
         e.printStackTrace();
         throw e;
      } catch (IOException e) {
         this.discardPackets((short)2049);
         this.discardPackets((short)2052);
         return null;
      } finally {
         this.closeStreams();
         watchdog.stop();
      }
   }

   /**
    * Errors are passed to the static GameView handler only while an owner is set.
    */
   private void reportError(Exception e) {
      if (this.owner != null) {
         GameView.handleError(e);
      }
   }

   /**
    * Vector.addElement is synchronized on the vector. A packet added while run holds the queue
    * lock waits, then lands after the packets being removed from the front.
    */
   public final void enqueue(byte[] packet) {
      try {
         this.outQueue.addElement(packet);
      } catch (Exception e) {
         this.reportError(e);
      }
   }

   @Override
   public final void run() {
      try {
         // Each pass sends either the pending frame again or a newly built frame from the queue,
         // then sleeps 50 ms.
         while (this.thread == Thread.currentThread()) {
            try {
               // ioAttempts is reset only when no earlier frame is still awaiting a reply.
               if (this.pendingData == null) {
                  this.ioAttempts = 0;
               }

               byte[] frame;
               if (this.pendingData != null) {
                  frame = this.pendingData;
               } else if (this.outQueue.size() == 0) {
                  frame = null;
               } else synchronized (this.outQueue) {
                  // clearQueue empties the queue under the Vector's own lock
                  this.removeOlderPacketsOfType((short)2049);
                  this.removeOlderPacketsOfType((short)2052);
                  // At most 255 packets go into one frame. Any left over stay queued for the next
                  // pass.
                  int count = Math.min(this.outQueue.size(), 255);
                  // totalLength counts the bytes actually sent, which excludes the retry byte: 17
                  // header bytes, 6 per table slot, and each payload without its 2-byte type. For
                  // example, 2 packets of 10 and 6 bytes give 17 + 3*6 + 8 + 4 = 47.
                  int totalLength = 17 + (count + 1) * 6;
                  // One slot per packet plus a final checksum slot.
                  PacketSlot[] slots = new PacketSlot[count + 1];
                  int offset = 0;
                  int checksum = 0;

                  // The first two bytes of each packet are read as its type, and the rest is
                  // payload. Offsets run cumulatively from 0: payloads of 8 and 4 bytes get
                  // offsets 0 and 8, and the closing slot gets 12.
                  for (int i = 0; i < count; i++) {
                     byte[] packet = (byte[])this.outQueue.elementAt(i);
                     totalLength += packet.length - 2;
                     slots[i] = new PacketSlot();
                     slots[i].type = (short)Layout.readShortAt(packet, 0);
                     slots[i].offset = offset;
                     checksum = checksum + slots[i].type + offset;
                     offset += packet.length - 2;
                  }

                  // The closing slot stores the total payload length as its offset and a folded
                  // checksum as its type. The checksum is (sum >> 16) + sum truncated to 16 bits,
                  // where sum adds every type and offset plus the total.
                  int sum = checksum + offset;
                  slots[count] = new PacketSlot();
                  slots[count].offset = offset;
                  slots[count].type = (short)((sum >> 16) + sum);
                  ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                  DataOutputStream out = new DataOutputStream(buffer);
                  int userId = GameSettings.getInstance().getUserId();
                  int sessionId = GameSettings.getInstance().getSessionId();
                  // The initial 3 is the retry counter that pendingData[0] decrements. The send
                  // methods skip this byte, so the header on the wire starts at the two zero
                  // bytes.
                  out.writeByte(3);
                  out.writeByte(0);
                  out.writeByte(0);
                  out.writeInt(totalLength);
                  out.writeShort((short)count);
                  out.writeInt(userId);
                  out.writeInt(sessionId);
                  // The header checksum adds the four bytes of headerSum and keeps the low 8 bits.
                  int headerSum = totalLength + count + userId + sessionId;
                  out.writeByte(
                     (byte)((headerSum >> 24) + (headerSum >> 16) + (headerSum >> 8) + headerSum)
                  );

                  // count + 1 table entries are written, with the closing checksum slot last.
                  for (int i = 0; i < count + 1; i++) {
                     out.writeInt(slots[i].offset);
                     out.writeShort(slots[i].type);
                  }

                  // Always removes index 0, so the same count packets read for the table are
                  // consumed in queue order.
                  for (int i = 0; i < count; i++) {
                     byte[] packet = (byte[])this.outQueue.elementAt(0);
                     out.write(packet, 2, packet.length - 2);
                     this.outQueue.removeElementAt(0);
                  }

                  frame = buffer.toByteArray();
               }

               // The frame becomes pending before the send, so a failure or timeout leaves it in
               // place to be resent.
               send: {
                  if (frame != null) {
                     this.pendingData = frame;
                     byte[] response;

                     try {
                        response = this.sendRequest(frame);
                     } catch (InterruptedIOException e) {
                        // The first byte counts the remaining retries.
                        if (--this.pendingData[0] <= 0) {
                           throw e;
                        }

                        break send;
                     }

                     // A null response keeps the frame pending. handleData is still called below
                     // with that null.
                     if (response != null) {
                        this.pendingData = null;
                     }

                     if (this.owner != null) {
                        this.owner.handleData(response);
                     }
                  }
               }

               // The 50 ms pause also throttles resends of a failing frame.
               sleep(50L);
            } catch (Exception e) {
               e.printStackTrace();
               this.reportError(e);
            }
         }
      } catch (Throwable e) {
         // Any Throwable outside the per-pass handler ends the worker loop. The owner is then sent
         // a fresh Exception rather than the original error.
         e.printStackTrace();
         this.reportError(new Exception());
      }
   }

   // Keeps the last queued packet of the given type and drops the earlier ones.
   private void removeOlderPacketsOfType(short type) {
      // Scans from the end, so the newest packet of that type is the one kept. For example, with
      // types [A, 2049, B, 2049], only index 1 is removed.
      boolean found = false;

      for (int i = this.outQueue.size() - 1; i >= 0; i--) {
         if (Layout.readShortAt((byte[])this.outQueue.elementAt(i), 0) == type) {
            if (found) {
               this.outQueue.removeElementAt(i);
            } else {
               found = true;
            }
         }
      }
   }

   /**
    * Removes every queued packet of the given type under the queue lock, scanning backwards so
    * removal does not shift entries that are still to be checked.
    */
   private void discardPackets(short type) {
      synchronized (this.outQueue) {
         for (int i = this.outQueue.size() - 1; i >= 0; i--) {
            if (Layout.readShortAt((byte[])this.outQueue.elementAt(i), 0) == type) {
               this.outQueue.removeElementAt(i);
            }
         }
      }
   }

   /**
    * Opens a socket, writes the frame without its retry byte, and closes the output side. It then
    * reads a reply that starts with a format byte, a version byte and a 4-byte length. Every byte
    * read, including those header bytes, is returned. On an I/O failure it returns null.
    */
   private byte[] sendSocket(byte[] data, String address) throws IOException {
      ConnectionWatchDog watchdog = new ConnectionWatchDog(this);

      try {
         try {
            this.connection = Connector.open(new StringBuffer().append("socket://").append(address).toString());
         } catch (SecurityException e) {
            e.printStackTrace();
            throw e;
         } catch (IOException e) {
            e.printStackTrace();
            throw e;
         }

         watchdog.resetIdleTime();
         this.markConnected();
         SocketConnection socket = (SocketConnection)this.connection;

         try {
            this.outStream = socket.openOutputStream();
         } catch (IOException e) {
            e.printStackTrace();
            throw e;
         }

         watchdog.resetIdleTime();
         // As in the HTTP path, byte 0 of the frame (the retry counter) is not sent.
         this.outStream.write(data, 1, data.length - 1);

         try {
            this.outStream.close();
         } catch (IOException e) {
         }

         this.outStream = null;
         this.inStream = socket.openInputStream();
         ByteArrayOutputStream response = new ByteArrayOutputStream();
         int count = 0;
         int sinceReset = 0;
         int length = 0;
         // A nonzero format byte or version byte clears all queued work, switches the screen to
         // type 23 and returns null without reading further.
         int format = this.inStream.read();
         response.write(format);
         if (format != 0) {
            this.clearQueue();
            System.out.println("NetClient.JAVA_FORMAT ERROR !!!");
            ScreenManager.getInstance().setType(23);
            return null;
         }

         int version = this.inStream.read();
         response.write(version);
         if (version != 0) {
            System.out.println("NetClient.PACKAGE_VERSION !!!");
            this.clearQueue();
            ScreenManager.getInstance().setType(23);
            return null;
         }

         // Four bytes of big-endian frame length.
         for (int i = 0; i < 4; i++) {
            int value = this.inStream.read();
            length = (length << 8) + value;
            response.write(value);
         }

         int read;
         while ((read = this.inStream.read()) != -1) {
            response.write(read);
            if (++sinceReset > 1024) {
               sinceReset = 0;
               watchdog.resetIdleTime();
            }

            count++;
            // The length covers the whole reply, including the 6 header bytes already read, so
            // reading stops after length - 6 body bytes. For example, with length 20 it stops when
            // count reaches 14, giving 20 bytes in all.
            if (count + 7 > length) {
               break;
            }
         }

         // Reaching end of stream before length - 6 body bytes have been read is treated as an I/O
         // error.
         if (count + 7 <= length) {
            // the socket closed before the frame's length
            throw new IOException();
         }

         return response.toByteArray();
      } catch (InterruptedIOException e) {
         e.printStackTrace();
         throw e;
      } catch (IOException e) {
         // As in the HTTP path, the queued 2049 and 2052 packets are dropped and the pending frame
         // remains for a retry.
         this.discardPackets((short)2049);
         this.discardPackets((short)2052);
         e.printStackTrace();
         this.ioAttempts++;
         if (this.ioAttempts >= 90) {
            this.ioAttempts = 0;
            System.out.println("!!!!!!!!!!!!!  >>>>>>  ioAttemps");
         }

         return null;
      } finally {
         this.closeStreams();
         watchdog.stop();
      }
   }

   /**
    * send and sendPacket both just queue the packet; the worker thread performs the network I/O.
    */
   public final void send(byte[] packet) {
      this.enqueue(packet);
   }

   public final void sendPacket(byte[] packet) {
      this.enqueue(packet);
   }
}
