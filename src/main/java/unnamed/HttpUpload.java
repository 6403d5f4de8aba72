/*
 * Uploads one byte array as a multipart/form-data POST on a background thread and passes the
 * response text or the error to a PhotoUploadForm. Request state lives in static fields, so the
 * constructor, under the class lock, refuses a second upload while busy, stores the data and
 * starts the thread. run clears those fields and busy when it finishes. Progress percentages go to
 * PhotoUploadForm.showPercent as 1024-byte chunks are written, and a ConnectionWatchDog has
 * resetIdleTime called around each blocking step. cancel closes whatever streams and connection
 * are open.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class HttpUpload implements Runnable, WatchDogListener {

   /**
    * Set under the class lock in the constructor and cleared by run once the upload has ended,
    * whether it succeeded or failed.
    */
   private static volatile boolean busy = false;
   private static String url;
   private static byte[] fileData;
   private static PhotoUploadForm listener;
   private static volatile boolean started;
   private HttpConnection connection = null;
   private OutputStream outputStream = null;
   private InputStream inputStream = null;
   private static final String[] mimeTypes = new String[]{"image/jpeg", "image/png", "application/octet-stream"};
   private static final String[] fileExtensions = new String[]{".jpg", ".png", ".bin"};


   public HttpUpload(String uploadUrl, byte[] data, PhotoUploadForm uploadListener, String[] extraParams) {
      try {
         synchronized(HttpUpload.class) {
            if(busy) {
               // This checked Exception escapes through rethrow, so callers receive it even though
               // the constructor declares nothing.
               throw new Exception("HTTPUpload is busy!");
            } else {
               listener = uploadListener;
               url = uploadUrl;
               fileData = data;
               started = false;
               busy = true;
               (new Thread(this)).start();
            }
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   public void run() {
      ConnectionWatchDog watchDog = new ConnectionWatchDog(this);

      try {
         // Data shorter than seven bytes throws on the first index check, and the catch below
         // reports that through onRequestError.
         byte[] data = fileData;
         // 0 = JPEG (JFIF marker), 1 = PNG, 2 = anything else
         int type = data[6] == 74 && data[7] == 70 && data[8] == 73 && data[9] == 70 ? 0
               : data[1] == 80 && data[2] == 78 && data[3] == 71 ? 1 : 2;

         connection = (HttpConnection)Connector.open(url);
         connection.setRequestMethod("POST");
         // The part boundary is the declared boundary with two extra leading dashes, as multipart
         // syntax requires; the trailer adds two trailing dashes to close the body.
         String header = "-----------------------------4664151417711\r\n";
         header = header + "Content-Disposition: form-data; name=\"filecontent\"; filename=\"image" + fileExtensions[type] + "\"" + "\r\n";
         header = header + "Content-Type: " + mimeTypes[type] + "\r\n";
         header = header + "\r\n";
         String trailer = "\r\n-----------------------------4664151417711--\r\n";
         connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=---------------------------4664151417711");
         outputStream = connection.openOutputStream();
         watchDog.resetIdleTime();
         outputStream.write(header.getBytes());
         watchDog.resetIdleTime();
         int offset = 0;
         int chunk = 1024;
         int percent = 0;

         do {
            // This reports the percent from the previous chunk, so the first call shows 0. For
            // 2500 bytes the chunks are 1024, 1024 and 452, giving 40, 81 and 100; the last value
            // is shown after the loop.
            if(listener != null) {
               PhotoUploadForm.showPercent(percent);
            }

            watchDog.resetIdleTime();
            if(offset + chunk > fileData.length) {
               chunk = fileData.length - offset;
            }

            outputStream.write(fileData, offset, chunk);
            percent = (offset += chunk) * 100 / fileData.length;
         } while(offset < fileData.length);

         outputStream.write(trailer.getBytes());
         outputStream.flush();
         watchDog.resetIdleTime();
         if(listener != null) {
            PhotoUploadForm.showPercent(percent);
         }

         inputStream = connection.openInputStream();
         byte[] buffer = new byte[512];
         String response = "";
         int read;

         // Reading stops on a result of -1 or 0. Each chunk is decoded with the platform default
         // charset and appended to the response.
         do {
            read = inputStream.read(buffer);
            watchDog.resetIdleTime();
            if(read > 0) {
               response = response + new String(buffer, 0, read);
            }
         } while(read > 0);

         if(listener != null) {
            listener.onStatusReceived(response);
         }
      } catch (Throwable error) {
         if(listener != null) {
            listener.onRequestError(error);
         }
      } finally {
         watchDog.stop();
         closeConnections();
      }

      // Reached once the finally block completes, on either path through the try. It releases the
      // data and lets the next upload start.
      url = null;
      fileData = null;
      listener = null;
      busy = false;
   }

   public final void cancel() {
      closeConnections();
   }

   private void closeConnections() {
      if(outputStream != null) {
         try {
            outputStream.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      if(inputStream != null) {
         try {
            inputStream.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      if(connection != null) {
         try {
            connection.close();
         } catch (IOException e) {
            e.printStackTrace();
         }

         connection = null;
      }

   }

   private static Class lookupClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   // Rethrows any throwable without declaring it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
