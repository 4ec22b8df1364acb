package com.calrefen.android.plugin.banner;

/**
 * Data structure used for requests from the image cache.
 */
final class ImageRequest
{
    final String imageUrl;
    final String fileName;
    final boolean persistent;
    ImageRequest$Handler handler = null;  // for reporting

    /**
     * The constructor is private, so every request is created through submit and is always queued.
     */
    private ImageRequest(String url, String fileName, boolean persistent, ImageRequest$Handler handler)
    {
        this.imageUrl = url;
        this.fileName = fileName;
        this.persistent = persistent;
        this.handler = handler;
    }

    /**
     * Submit a new image request
     * @param url url of image
     * @param fileName file name
     * @param persistent flag passed on with the request
     * @param handler caller's handler; if null, nothing is submitted
     * @return the submitted request, or null if there is no handler
     */
    public static ImageRequest submit(String url, String fileName, boolean persistent, ImageRequest$Handler handler)
    {
        // if we have no handler, there is no point to the overhead
        if (handler == null) return null;

        // create a new image cache request
        ImageRequest request =
            new ImageRequest(url, fileName, persistent, handler);
        // The task runs asynchronously on the shared executor. The caller gets the request back at
        // once, and the handler travels with it for reporting.
        ImageRequestTask task = new ImageRequestTask(request);
        ImageRequestExecutor.getInstance().execute(task);

        // if we submitted a valid request, return it
        return request;
    }
}
