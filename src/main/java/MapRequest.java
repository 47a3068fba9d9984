/*
 * Fetches a geocoder answer for a place over HTTP and splits it into latitude and longitude
 * strings, all inside the constructor. The whole body is read, trimmed and cut at its first three
 * commas. On success latitude and longitude hold the text between those commas; otherwise error
 * holds a message for the user. The finally block closes the input and the connection, whichever
 * of them were opened.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

// ============================
// This looks up the coordinates of a place with the maps geocoder
final class MapRequest {

    HttpConnection connection;
    InputStream input;
    String url;
    String latitude;
    String longitude;
    String error;

    // The geocoder answers "status,accuracy,latitude,longitude", status 200 when the place is found
    public MapRequest(String place) {
        int b = 0;
        url = "http://maps.google.com/maps/geo?q=" + place + "&output=csv&key=MAPS_API_KEY";
        try {
            connection = (HttpConnection) Connector.open(url);
            input = connection.openInputStream();
            StringBuffer body = new StringBuffer();
            // Each byte read becomes one char, so the body is taken as single-byte text.
            while ((b = input.read()) != -1) {
                body.append((char) b);
            }
            String csv = body.toString().trim();
            int statusEnd = csv.indexOf(',');
            int accuracyEnd = csv.indexOf(',', statusEnd + 1);
            int latitudeEnd = csv.indexOf(',', accuracyEnd + 1);
            // Worked example: "200,4,1.5,2.5" gives statusEnd 3, accuracyEnd 5 and latitudeEnd 9,
            // so latitude is "1.5" and longitude is "2.5". A body with no comma makes substring(0,
            // -1) throw, and the generic catch turns that into the city-name error.
            if (!csv.substring(0, statusEnd).equals("200") || latitudeEnd == -1) {
                error = "Error: Plaese check city name or try again";
            } else {
                latitude = csv.substring(accuracyEnd + 1, latitudeEnd);
                longitude = csv.substring(latitudeEnd + 1);
            }
        } catch (IOException ex) {
            error = "Error: Plaese check your phone networks.";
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
