/*
 * Holds a lookup table from zip code to city name, filled from a raw text resource.
 */
package com.rentalor.devices.tech;

import android.content.Context;

import com.rentalor.aexapplibs.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class SPEC {
    // Zip (postal) code to city name, from res/raw/zip2city: "zip city" a line.
    public static final Map<String, String> zip2CityName = new HashMap<String, String>();

    /**
     * The map is static and never cleared, so loading it a second time only overwrites entries. A
     * read error is printed and leaves whatever was already loaded.
     */
    public static void loadZip2CityName(Context ctx) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                ctx.getResources().openRawResource(R.raw.zip2city), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                // The line splits at the first run of whitespace, so a city name may itself
                // contain spaces. Lines without a second field are skipped, and a repeated zip
                // keeps the last city read.
                String[] kv = line.trim().split("\\s+", 2);
                if (kv.length == 2) {
                    zip2CityName.put(kv[0], kv[1]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
