/*
 * Runs each captured frame through the processors in insertion order, applies the frame adaptation
 * parameters, and forwards the result to the sink, releasing every intermediate frame it created.
 */
package video.beauty;

import org.webrtc.VideoFrame;
import org.webrtc.VideoProcessor;
import org.webrtc.VideoSink;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class FrameProcessorChain implements VideoProcessor {


    public List<FrameProcessor> processors = new LinkedList<>();
    public VideoSink sink;

    @Override
    public void onCapturerStarted(boolean success) {
        for (FrameProcessor processor : processors) {
            processor.onCapturerStarted(success);
        }
    }

    @Override
    public void onCapturerStopped() {
        for (FrameProcessor processor : processors) {
            processor.onCapturerStopped();
        }
    }

    @Override
    public void onFrameCaptured(VideoFrame frame, FrameAdaptationParameters parameters) {
        Iterator<FrameProcessor> iterator = processors.iterator();
        VideoFrame processed = frame;
        while (iterator.hasNext()) {
            VideoFrame next = iterator.next().processFrame(processed);
            // Frees the previous stage's output once a later stage has replaced it; the caller's
            // original frame and frames passed through unchanged are kept. With A returning F1 and
            // B returning F2, F1 is released here and F2 after adaptation.
            if (processed != frame && processed != null && processed != next) {
                processed.release();
            }
            processed = next;
        }
        VideoFrame adapted = VideoProcessor.applyFrameAdaptationParameters(processed, parameters);
        if (adapted != null) {
            // Sink gets the adapted frame, which is released right after delivery.
            onFrameCaptured(adapted, true);
            adapted.release();
        }
        // The input frame belongs to the caller, so only a replacement is released.
        if (processed != frame && processed != null) {
            processed.release();
        }
    }

    @Override
    public void onFrameCaptured(VideoFrame frame) {
        onFrameCaptured(frame, true);
    }

    public void onFrameCaptured(VideoFrame frame, boolean success) {
        // Local copy so a concurrent setSink cannot null it between check and call.
        VideoSink sink = this.sink;
        if (sink != null) {
            sink.onFrame(frame);
        }
    }

    public void addProcessor(FrameProcessor processor) {
        this.processors.add(processor);
    }

    @Override
    public void setSink(VideoSink sink) {
        this.sink = sink;
    }

    public void clear() {
        this.processors.clear();
    }
}
