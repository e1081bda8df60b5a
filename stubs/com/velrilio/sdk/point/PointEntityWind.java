/** Stand-in for the ToBid/WindMill SDK's PointEntityWind (not served): one tracking point the SDK reports. */
package com.velrilio.sdk.point;

public class PointEntityWind {

    private final String category;
    private final String subCategory;
    private String executionScene;
    private String loadId;

    public PointEntityWind(String category, String subCategory) {
        this.category = category;
        this.subCategory = subCategory;
    }

    public void setExecution_scene(String executionScene) {
        this.executionScene = executionScene;
    }

    public void setLoad_id(String loadId) {
        this.loadId = loadId;
    }

    @Override
    public String toString() {
        return category + "/" + subCategory + " scene=" + executionScene + " load_id=" + loadId;
    }
}
