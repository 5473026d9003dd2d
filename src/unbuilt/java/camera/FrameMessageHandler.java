/*
 * Handler callback whose behaviour is picked by type. Type 0 reconfigures the flash on message 1.
 * The default type drives preview scanning. Message 2131296800 carries a frame, which is rotated,
 * cropped and decoded. The outcome and any found points go to the session handler, and a
 * PreviewTask is posted to request the next frame. Message 2131296804 only requests the next
 * frame.
 */
package camera;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import barcode.BarcodeReader;
import barcode.BinaryBitmap;
import barcode.CropSource;
import barcode.DecodeResult;
import barcode.ResultPoint;
import compat.accessibility.CollectionItemCompat;
import image.ImageBuffer;
import preview.PreviewCallback;
import scanner.BarcodeDecoder;
import scanner.DecodeMessage;
import scanner.FrameResult;
import scanner.PreviewSession;

public final class FrameMessageHandler implements Handler.Callback {
    public final int type;
    public final Object payload;

    public FrameMessageHandler(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    @Override // android.os.Handler.Callback
    public boolean handleMessage(Message message) {
        switch (this.type) {
            case 0:
                int code = message.what;
                CameraFacade cameraFacade = (CameraFacade) this.payload;
                // Returning false for other codes lets the Handler's own handleMessage deal with
                // them.
                if (code != 1) return false;
                cameraFacade.configureFlash();
                return true;
            case 1:
                if (message.what != 0) {
                    return false;
                }
                CollectionItemCompat collectionItemCompat = (CollectionItemCompat) this.payload;
                if (message.obj != null) {
                    throw new ClassCastException();
                }
                synchronized (collectionItemCompat.info) {
                    throw null;
                }
            default:
                PreviewSession previewSession = (PreviewSession) this.payload;
                PreviewCallback previewCallback = previewSession.previewCallback;
                CameraController cameraController = previewSession.controller;
                int what = message.what;
                if (what == 2131296800) {
                    FrameResult frameResult = (FrameResult) message.obj;
                    Handler handler = previewSession.handler;
                    // Start time used only for the elapsed-time log after a successful decode.
                    long startMillis = System.currentTimeMillis();
                    // The crop rectangle comes from the session; when it is null no crop source is
                    // built and decoding is skipped.
                    frameResult.cropRect = previewSession.cropRect;
                    ImageBuffer imageBuffer = frameResult.frame;
                    int frameWidth = imageBuffer.width;
                    CropSource cropSource;
                    if (frameResult.cropRect == null) {
                        cropSource = null;
                    } else {
                        int rotation = frameResult.rotation;
                        byte[] data = imageBuffer.data;
                        int frameHeight = imageBuffer.height;
                        // Rotate the luminance plane to match the preview orientation
                        if (rotation == 90) {
                            // The 90-degree case walks columns left to right, each from bottom to
                            // top. For a 2-wide, 3-tall frame with rows [a b][c d][e f], the
                            // result is 3 wide and 2 tall: [e c a][f d b].
                            byte[] rotated = new byte[frameWidth * frameHeight];
                            int index = 0;
                            for (int x = 0; x < frameWidth; x++) {
                                for (int y = frameHeight - 1; y >= 0; y--) {
                                    rotated[index] = data[(y * frameWidth) + x];
                                    index++;
                                }
                            }
                            imageBuffer = new ImageBuffer(rotated, frameHeight, frameWidth);
                        } else if (rotation != 180) {
                            if (rotation == 270) {
                                int size = frameWidth * frameHeight;
                                byte[] rotated = new byte[size];
                                // Same traversal as the 90-degree case but filling from the end,
                                // so the 2x3 example becomes [b d f][a c e], with width and height
                                // swapped.
                                int index = size - 1;
                                for (int x = 0; x < frameWidth; x++) {
                                    for (int y = frameHeight - 1; y >= 0; y--) {
                                        rotated[index] = data[(y * frameWidth) + x];
                                        index--;
                                    }
                                }
                                imageBuffer = new ImageBuffer(rotated, frameHeight, frameWidth);
                            }
                        } else {
                            // A 180-degree turn is a full reversal of the array with the same
                            // dimensions, e.g. [a b c d e f] becomes [f e d c b a].
                            int size = frameWidth * frameHeight;
                            byte[] rotated = new byte[size];
                            int index = size - 1;
                            for (int i = 0; i < size; i++) {
                                rotated[index] = data[i];
                                index--;
                            }
                            imageBuffer = new ImageBuffer(rotated, frameWidth, frameHeight);
                        }
                        // Copy the crop rectangle out of the (rotated) frame row by row
                        Rect cropRect = frameResult.cropRect;
                        byte[] source = imageBuffer.data;
                        int rowStride = imageBuffer.width;
                        int cropWidth = cropRect.width();
                        int cropHeight = cropRect.height();
                        byte[] cropped = new byte[cropWidth * cropHeight];
                        // Start index of the crop's top-left pixel in the row-major buffer. With
                        // width 640, left 100 and top 50 it is 50*640+100 = 32100. Each row then
                        // advances by the full width. The rectangle must lie inside the rotated
                        // frame or arraycopy throws.
                        int offset = (cropRect.top * rowStride) + cropRect.left;
                        for (int row = 0; row < cropHeight; row++) {
                            System.arraycopy(source, offset, cropped, row * cropWidth, cropWidth);
                            offset += rowStride;
                        }
                        cropSource = new CropSource(cropped, cropWidth, cropHeight, cropWidth, cropHeight);
                    }
                    DecodeResult decodeResult = null;
                    if (cropSource != null) {
                        BarcodeDecoder barcodeDecoder = previewSession.decoder;
                        BinaryBitmap image = barcodeDecoder.toBitmap(cropSource);
                        // The result list is cleared first so that the points copied after
                        // decoding do not include an earlier frame's.
                        barcodeDecoder.results.clear();
                        BarcodeReader multiFormatReader = barcodeDecoder.reader;
                        try {
                            if (multiFormatReader == null) {
                                multiFormatReader.prepare(null);
                                decodeResult = multiFormatReader.decode(image);
                            } else if (multiFormatReader.hints != null) {
                                decodeResult = multiFormatReader.decode(image);
                            } else {
                                multiFormatReader.prepare(null);
                                decodeResult = multiFormatReader.decode(image);
                            }
                        } catch (Exception e) {
                            // No barcode in this frame
                            decodeResult = null;
                        } finally {
                            // reset runs whether decode returned or threw, leaving the reader
                            // ready for the next frame.
                            multiFormatReader.reset();
                        }
                    }
                    if (decodeResult != null) {
                        Log.d("m", "Found barcode in " + (System.currentTimeMillis() - startMillis) + " ms");
                        // With no session handler, no result, failure or point messages are sent,
                        // but the next preview is still requested below.
                        if (handler != null) {
                            DecodeMessage decodeMessage = new DecodeMessage();
                            decodeMessage.result = decodeResult;
                            decodeMessage.frame = frameResult;
                            // The result message carries both the decode result and the frame it
                            // came from, plus an empty Bundle.
                            Message resultMessage = Message.obtain(handler, 2131296802, decodeMessage);
                            resultMessage.setData(new Bundle());
                            resultMessage.sendToTarget();
                        }
                    } else if (handler != null) {
                        Message.obtain(handler, 2131296801).sendToTarget();
                    }
                    if (handler != null) {
                        BarcodeDecoder barcodeDecoder = previewSession.decoder;
                        // The results are copied into a new list before they are iterated.
                        ArrayList points = new ArrayList(barcodeDecoder.results);
                        ArrayList framePoints = new ArrayList(points.size());
                        Iterator iterator = points.iterator();
                        // Map the found points back into frame coordinates
                        while (iterator.hasNext()) {
                            ResultPoint resultPoint = (ResultPoint) iterator.next();
                            // With scale 1 the points only shift by the crop offset. A point
                            // (10,20) with crop left 100 and top 50 becomes (110,70); if the frame
                            // is mirrored and frameWidth is 640, x becomes 530.
                            float scale = 1;
                            float pointX = (resultPoint.x * scale) + frameResult.cropRect.left;
                            float pointY = (resultPoint.y * scale) + frameResult.cropRect.top;
                            if (frameResult.mirrored) {
                                pointX = frameWidth - pointX;
                            }
                            framePoints.add(new ResultPoint(pointX, pointY));
                        }
                        Message.obtain(handler, 2131296803, framePoints).sendToTarget();
                    }
                    // The next preview request is posted on the main handler whether or not a
                    // barcode was found, which keeps frames coming.
                    cameraController.mainHandler.post(new PreviewTask(cameraController, previewCallback, 0));
                    return true;
                }
                // Any other message is consumed with no action.
                if (what != 2131296804) {
                    return true;
                }
                cameraController.mainHandler.post(new PreviewTask(cameraController, previewCallback, 0));
                return true;
        }
    }
}
