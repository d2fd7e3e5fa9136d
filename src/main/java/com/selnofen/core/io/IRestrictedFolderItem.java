package com.selnofen.core.io;

/**
 * An item of an {@link IRestrictedFolder}, stored under its timestamp.
 */
public interface IRestrictedFolderItem {

    boolean isValid();

    long getItemTimestamp();
}
