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
    String host; // latitude
    String port; // longitude
    String error;

    // The geocoder answers "status,accuracy,latitude,longitude", status 200 when the place is found
    public MapRequest(String place) {
        int b = 0;
        url = "http://maps.google.com/maps/geo?q=" + place + "&output=csv&key=MAPS_API_KEY";
        try {
            connection = (HttpConnection) Connector.open(url);
            input = connection.openInputStream();
            StringBuffer body = new StringBuffer();
            while ((b = input.read()) != -1) {
                body.append((char) b);
            }
            String csv = body.toString().trim();
            int status = csv.indexOf(',');
            int accuracy = csv.indexOf(',', status + 1);
            int latitude = csv.indexOf(',', accuracy + 1);
            if (!csv.substring(0, status).equals("200") || latitude == -1) {
                error = "Error: Plaese check city name or try again";
            } else {
                host = csv.substring(accuracy + 1, latitude);
                port = csv.substring(latitude + 1);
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
