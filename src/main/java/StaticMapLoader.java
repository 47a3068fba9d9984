/*
 * Fetches a map image over HTTP for a latitude, longitude and map type, doing all network work
 * inside the constructor so the caller blocks until it ends. The three-argument form buffers the
 * response bytes into imageBytes, and the four-argument form decodes the stream straight into
 * mapImage. Both store their results in static fields shared by every instance, and both record a
 * user-facing message in error when anything fails.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

// ============================
// This is the static maps loader
final class StaticMapLoader {

    HttpConnection connection;
    InputStream input;
    ByteArrayOutputStream buffer;
    /**
     * These are static, so they hold the latest successful result and are left untouched by a
     * failed load.
     */
    public static byte[] imageBytes ;
    public static Image mapImage ;
    String url;
    /**
     * Stays null on success.
     */
    String error;

    // The map loading constructor
    public StaticMapLoader(String latitude,String longitude,String type) {
        int b = 0;
        // Centers and marks the map on the given point at zoom 14 and 400 by 400 pixels, and asks
        // for PNG.
        url = "http://maps.google.com/staticmap?center="
						+ latitude + "," + longitude
						+ "&zoom=14&size=400x400&maptype="
						+ type
						+ "&markers=" + latitude + "," + longitude
						+ "&key=MAPS_API_KEY&format=png";
        try {
            connection = (HttpConnection) Connector.open(url);
            // A non-200 status is turned into an IOException, which reports the network message.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException();
            }
            input = connection.openInputStream();
            buffer = new ByteArrayOutputStream();
            while ((b = input.read()) != -1) {
                buffer.write(b);
            }
            imageBytes = buffer.toByteArray();
        } catch (IOException ex) {
            error = "Error: Plaese check your phone networks.";
            ex.printStackTrace();
        } catch (NegativeArraySizeException ex) {
            error = "Error: Plaese check city name or try again";
            ex.printStackTrace();
        } catch (NullPointerException ex) {
            error = "Error: Plaese check city name or try again";
            ex.printStackTrace();
        } catch (Exception ex) {
            // Any other failure, including a null or negative-size error, reports the place
            // message instead.
            error = "Error: Plaese check city name or try again";
            ex.printStackTrace();
        } finally {
            try {
                if (buffer != null) {
                    buffer.close();
                }
                if (connection != null) {
                    connection.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // The connection reference is dropped however the load ended.
            connection = null;
        }
    }

    /**
     * j is never read; it only selects this overload, which does not check the response status
     * before decoding.
     */
    public StaticMapLoader(String latitude,String longitude,String type,int j) {
        url = "http://maps.google.com/staticmap?center="
						+ latitude + "," + longitude
						+ "&zoom=14&size=400x400&maptype="
						+ type
						+ "&markers=" + latitude + "," + longitude
						+ "&key=MAPS_API_KEY&format=png";
        try {
            connection = (HttpConnection) Connector.open(url);
            input = connection.openInputStream();
            // Image.createImage reads the whole stream itself, so no byte buffer is kept here.
            mapImage = Image.createImage(input);
        } catch (IOException ex) {
            error = "Error: Plaese check your phone networks.";
            ex.printStackTrace();
        } catch (NegativeArraySizeException ex) {
            error = "Error: Plaese check city name or try again";
            ex.printStackTrace();
        } catch (NullPointerException ex) {
            error = "Error: Plaese check city name or try again";
            ex.printStackTrace();
        } catch (Exception ex) {
            error = "Error: Plaese check city name or try again";
            ex.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            connection = null;
        }
    }
	
}
