package com.fl.saas.common.util;

import android.text.TextUtils;

import com.fl.saas.config.utils.FileHelper;
import com.fl.saas.config.utils.LogcatUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class SPILoader {
    private static final String PREFIX = "META-INF/services/";
    private static final String TAG = CommConstant.getClassTag(SPILoader.class);

    public static List<String> loadSPINames(ClassLoader classLoader, Class<?> service) {
        String fullName = PREFIX + service.getName();
        LogcatUtil.d(TAG,"fullName:"+fullName);
        List<String> names = new ArrayList<>();
        try {
            Enumeration<URL> urls = classLoader.getResources(fullName);
            // With no service file on the class loader, assets are tried under the full META-INF
            // path, then under the bare service name.
            if (urls == null || !urls.hasMoreElements()) {
                LogcatUtil.d(TAG,"urls is empty, parse assets");
                List<String> lines = parse(fullName);
                if (lines.size() == 0){
                    lines = parse(service.getName());
                }
                return lines;
            }
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                // Duplicates are dropped only within one file, so a provider listed in two
                // resources is returned twice.
                names.addAll(parse(url));
            }
            return names;
        } catch (IOException e) {
            // Only a lookup failure is rethrown; read failures are logged and skipped.
            throw new RuntimeException(e);
        }
    }

    private static ArrayList<String> parse(InputStream is) {
        final ArrayList<String> names = new ArrayList<>();
        try (BufferedReader bufReader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
            lines: for (String name = null; (name = bufReader.readLine()) != null; ) {
                LogcatUtil.d(TAG,"parse:"+name);
                // Text after '#' is a comment, so "a.B # note" yields "a.B".
                int ci = name.indexOf('#');
                if (ci >= 0) name = name.substring(0, ci);
                name = name.trim();
                if (TextUtils.isEmpty(name)) continue;
                int length = name.length();
                // Inner whitespace after trimming means several tokens; only this line is skipped.
                if (name.indexOf(' ') >= 0 || name.indexOf('\t') >= 0) {
                    LogcatUtil.d(TAG, "SPI Illegal configuration-file syntax");
                    continue;
                }
                int cp = name.codePointAt(0);
                if (!Character.isJavaIdentifierStart(cp)) {
                    LogcatUtil.d(TAG, "SPI Illegal provider-class name: " + name);
                    continue;
                }
                // Steps by code points so a supplementary character is checked as one unit.
                for (int i = Character.charCount(cp); i < length; i += Character.charCount(cp)) {
                    cp = name.codePointAt(i);
                    if (!Character.isJavaIdentifierPart(cp) && (cp != '.')) {
                        LogcatUtil.d(TAG, "SPI Illegal provider-class name: " + name);
                        continue lines;
                    }
                }
                if (!names.contains(name)) names.add(name);
            }
        } catch (IOException x) {
            x.printStackTrace();
        }
        return names;
    }

    /**
     * Any failure, including a missing asset, yields an empty list so the caller can try the next
     * name.
     */
    private static ArrayList<String> parse(String assetName) {
        try(InputStream is = FileHelper.getAssets(assetName)) {
            return parse(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    private static ArrayList<String> parse(URL url) {
        try(InputStream is = url.openStream()) {
            return parse(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
