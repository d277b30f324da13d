/*
 * Defines the events a tracker can receive: downloads, closed pages with their duration, and
 * engagement starts, so that TrackingUtilities can hold every tracker as one type.
 */
package com.velrotor.reader.base.tracking;

import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.Section;

/**
 * A tracker of the reader's events; each track call does nothing unless the tracker overrides it.
 */
public abstract class AbstractTracker {

    /**
     * PINCH is the only zoom method an engagement can report.
     */
    public enum ZoomMethod { PINCH }

    public void trackDownload(Catalog catalog, String downloadType, boolean freshDownload) {
    }

    public void trackPageClosed(Catalog catalog, Section section, int pageNumber, long duration) {
    }

    public void trackEngagementStart(String source, Catalog catalog, Article article, ZoomMethod zoomMethod) {
    }
}
