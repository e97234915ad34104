/*
 * Parses a tab-separated text table of stops, one per CRLF-separated line, into a list of
 * CollectoStop. Each line needs at least four tab-separated columns: latitude, longitude, a label
 * containing the stop number and street, and an address field.
 */
package be.jaltetec.collecto.util;

import be.jaltetec.collecto.model.CollectoStop;

import java.util.ArrayList;

public class CollectoParserANSI {

    public static ArrayList<CollectoStop> fromANSI(String source) {
        ArrayList<CollectoStop> collectoStops = new ArrayList<>();
        String[] split = source.split("\r\n");

        // Starts at index 1, so the first line is skipped as a header.
        for (int i = 1; i < split.length; i++) {

            String latitude = split[i].split("\t")[0];
            String longitude = split[i].split("\t")[1];

            String collectoStopNumber = split[i].split("\t")[2];
            // Strips everything through the last degree sign and space, and everything from the
            // first apostrophe on. It then removes whitespace, leaving the stop number, which must
            // parse as an integer or a NumberFormatException is thrown.
            String collectoStopUnique = collectoStopNumber.replaceAll(".*\\\u00b0 |\\'.*", "")
                    .replaceAll("\\s+","");

            // Keeps the text between the last " '" and the following apostrophe, which becomes the
            // street.
            String collectoStopStreet = collectoStopNumber.replaceAll(".*\\ '|\\'.*", "");

            String leadingZeros = split[i].split("\t")[3];
            // Drops everything through the last ") ", leaving the postal code and city.
            String zipCodeAndCity = leadingZeros.replaceAll(".*\\) ", "");

            collectoStops.add(new CollectoStop(
                    Double.valueOf(latitude),
                    Double.valueOf(longitude),
                    Integer.valueOf(collectoStopUnique),
                    collectoStopStreet,
                    zipCodeAndCity
            ));

        }

        return collectoStops;
    }
}
