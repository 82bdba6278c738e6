/*
 * Wraps one WebRTC PeerConnection for one remote id and acts as both its SDP observer and its
 * connection observer, turning library callbacks into PeerListener calls tagged with remoteId. The
 * owner builds it, adds the local stream, sets the listener and calls createOffer. The offer that
 * comes back is applied as the local description and handed to the listener for signalling. Remote
 * ICE candidates wait in queuedRemoteCandidates until setRemoteDescription sets
 * remoteDescriptionSet. After close, peerConnection is null and every method that touches the
 * connection returns at once.
 */
package app.webrtc;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoTrack;

public class PeerSession implements SdpObserver, PeerConnection.Observer {
    public final String tag = PeerSession.class.getSimpleName();

    public final List<PeerConnection.IceServer> iceServers;
    public final PeerConnectionFactory factory;
    public PeerConnection peerConnection;

    /**
     * sdpConstraints go only to createOffer; pcConstraints go only to createPeerConnection.
     */
    public MediaConstraints sdpConstraints = new MediaConstraints();
    public MediaConstraints pcConstraints = new MediaConstraints();
    public final String remoteId;

    public PeerListener listener;

    public List<IceCandidate> queuedRemoteCandidates;
    public VideoTrack remoteVideoTrack;
    /**
     * Set to true in setRemoteDescription and never set back to false, even by close.
     */
    public boolean remoteDescriptionSet = false;

    public interface PeerListener {

        void onLocalSdp(String remoteId, SessionDescription sdp);

        void onLocalIceCandidate(String remoteId, IceCandidate candidate);

        void onRemoteVideoTrack(String remoteId, VideoTrack track);

        void onConnected();

        void onIceConnected();

        void onIceFailed();

        void onRemoteStreamRemoved(String remoteId);
    }

    public PeerSession(PeerConnectionFactory factory, List<PeerConnection.IceServer> iceServers,
                       String remoteId, boolean callVideo) {
        this.factory = factory;
        this.iceServers = iceServers;
        this.remoteId = remoteId;

        // Receiving audio is always requested; receiving video is requested only when callVideo is
        // true, so an audio-only session's offer asks for no video.
        sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        if (callVideo) {
            sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        }
        pcConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));

        // The session passes itself as the observer, so the connection's events arrive in the
        // methods below.
        peerConnection = factory.createPeerConnection(iceServers, pcConstraints, this);

        queuedRemoteCandidates = new ArrayList<IceCandidate>();
    }

    // Candidates arriving before the remote description is set are queued.
    public synchronized void addRemoteIceCandidate(final IceCandidate candidate) {
        Log.d(tag, "addRemoteIceCandidate");
        // Once close has run, incoming candidates are dropped instead of queued.
        if (peerConnection != null) {
            if (remoteDescriptionSet) {
                peerConnection.addIceCandidate(candidate);
            } else {
                queuedRemoteCandidates.add(candidate);
            }
        }
    }

    public void addLocalStream(MediaStream localStream) {
        if (peerConnection == null) return;
        Log.d("rtc_test", "addLocalStream" + remoteId);
        peerConnection.addStream(localStream);
    }

    public void createOffer() {
        if (peerConnection == null) return;

        Log.d(tag, "createOffer");
        peerConnection.createOffer(this, sdpConstraints);
    }

    /**
     * Disposes the native connection, and nulling the field turns later calls into no-ops, so a
     * second close does nothing.
     */
    public void close() {
        if (peerConnection == null) return;
        peerConnection.dispose();
        peerConnection = null;
    }

    public void setListener(PeerListener listener) {
        this.listener = listener;
    }

    public void setLocalDescription(SessionDescription sdp) {
        if (peerConnection == null) return;

        Log.d(tag, "setLocalDescription");
        peerConnection.setLocalDescription(this, sdp);
    }

    // Applies the remote SDP and then adds the queued candidates.
    public void setRemoteDescription(SessionDescription sdp) {
        if (peerConnection == null) return;

        Log.d(tag, "setRemoteDescription:");
        peerConnection.setRemoteDescription(this, sdp);
        // The flag is set as soon as the request is issued; it does not wait for onSetSuccess.
        remoteDescriptionSet = true;
        if (queuedRemoteCandidates.size() > 0) {
            Log.d(tag, "queuedRemoteCandidates:" + queuedRemoteCandidates.size());
            // Queued candidates are added in the order they arrived, then the queue is cleared so
            // none is added a second time.
            for (int i = 0; i < queuedRemoteCandidates.size(); i++) {
                peerConnection.addIceCandidate(queuedRemoteCandidates.get(i));
            }
            queuedRemoteCandidates.clear();
        }
    }

    @Override
    public void onSetSuccess() {
        Log.i(tag, " SdpObserver onSetSuccess");
    }

    @Override
    public void onSetFailure(String error) {
        Log.e(tag, "SdpObserver onSetFailure:" + error);
    }

    @Override
    public void onCreateSuccess(SessionDescription sdp) {
        Log.i(tag, " SdpObserver onCreateSuccess");

        // Applies the new offer locally before the listener sends it out. The result of that step
        // comes back to onSetSuccess or onSetFailure, which only log.
        setLocalDescription(sdp);
        if (listener != null) {
            listener.onLocalSdp(remoteId, sdp);
        }
    }

    @Override
    public void onCreateFailure(String error) {
        Log.i(tag, " SdpObserver onCreateFailure:" + error);
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
        Log.i(tag, "onSignalingChange：" + signalingState.toString());
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        Log.d(tag, "onIceConnectionChange" + iceConnectionState);
        // CONNECTED has no break and falls into COMPLETED, so CONNECTED calls onConnected and then
        // onIceConnected, while COMPLETED calls only onIceConnected. FAILED calls onIceFailed, and
        // other states only log.
        switch (iceConnectionState) {
            case CONNECTED:
                if (listener != null) {
                    listener.onConnected();
                }
            case COMPLETED:
                if (listener != null) {
                    listener.onIceConnected();
                }
                break;
            case FAILED:
                if (listener != null) {
                    listener.onIceFailed();
                }
        }
    }

    @Override
    public void onIceConnectionReceivingChange(boolean b) {
        Log.d(tag, "onIceConnectionReceivingChange");
    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        Log.d(tag, "onIceCandidate");
        // Each locally gathered candidate is passed on to be signalled to remoteId.
        if (listener != null) {
            listener.onLocalIceCandidate(remoteId, iceCandidate);
        }
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
        Log.d(tag, "onIceCandidatesRemoved");
    }

    @Override
    public void onAddStream(MediaStream stream) {
        List<AudioTrack> audioTracks = stream.audioTracks;
        // Only the first audio track is enabled, and only the first video track is stored and
        // reported; a stream with no video track reports nothing.
        if (audioTracks.size() > 0) {
            AudioTrack audioTrack = audioTracks.get(0);
            audioTrack.setEnabled(true);
        }
        if (stream.videoTracks.size() > 0) {
            remoteVideoTrack = stream.videoTracks.get(0);
            if (listener != null) {
                listener.onRemoteVideoTrack(remoteId, remoteVideoTrack);
            }
        }
    }

    @Override
    public void onRemoveStream(MediaStream stream) {
        // Takes the stored video track out of the removed stream before telling the listener;
        // remoteVideoTrack itself keeps pointing at that track.
        if (remoteVideoTrack != null) {
            stream.removeTrack(remoteVideoTrack);
        }
        if (listener != null) {
            listener.onRemoteStreamRemoved(remoteId);
        }
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
        Log.d(tag, "onDataChannel");
    }

    @Override
    public void onRenegotiationNeeded() {
        Log.d(tag, "onRenegotiationNeeded");
    }

    @Override
    public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
        Log.d(tag, "onAddTrack");
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
        Log.d(tag, "onIceGatheringChange");
    }
}
