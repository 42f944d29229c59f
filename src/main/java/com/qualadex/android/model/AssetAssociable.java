/*
 * Lets lists read and set an association's button text and order on the B-side asset itself,
 * alongside its id and the A-side context.
 */
package com.qualadex.android.model;

/**
 * An asset that can stand on the B side of an asset association (a button, a tray entry), read
 * together with the association's button text, order and A side context.
 */
public interface AssetAssociable {
    int getAssetId();

    String getAssetAssociationAssetAContext();

    String getAssetAssociationButtonText();

    void setAssetAssociationButtonText(String buttonText);

    int getAssetAssociationOrder();

    void setAssetAssociationOrder(int order);
}
