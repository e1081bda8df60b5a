// Stand-in for YdSDK's AdMaterialJson (not served): an adapter that can give its ad's material as JSON.
package com.fl.saas.base.interfaces;

public interface AdMaterialJson {
    String getMaterialJson();
}
