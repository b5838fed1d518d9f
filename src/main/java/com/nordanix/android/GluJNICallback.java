/*
 * Static entry points that native code calls, each taking a numeric event id and routing it to one
 * Java subsystem: navigation and message dialogs, overlays, billing, sound and music files, video,
 * system services and downloads. Most methods are if-else chains that hand off to a singleton's
 * instance field, turning boolean answers into 1 or 0, and every int-returning chain returns 0 for
 * an id it does not match. Several methods write shared fields on GameLet.instance or
 * IapRequest.current before posting a message, so the message's receiver reads values that are
 * already in place. Singletons are read at call time, so the matching instance must exist before
 * native code fires the event, except where a method checks for null itself.
 */
package com.nordanix.android;

import com.nordanix.android.deerchal.R;

/*
 * Collection of static callback methods available to native application.
 * 
 * Do not alter any method names, signatures, arguments or return values.
 */
public class GluJNICallback
{
    /**
     * Two modes are chosen by whether GlobalNavActivity.instance exists. Without it, the event is
     * queued for later, and event 1 also opens either the upsell URL or the global nav. With it,
     * the event is applied to the running activity, to MessageDialog.dialog or to
     * PromptManager.instance. Ids not listed, including 7, return 0 and do nothing.
     */
    public static int gnsEvent( int eventID, int arg, byte[] writeBuffer, char[] inputBuffer )
    {
        int result = 0;
        
        if( GlobalNavActivity.instance == null )
        {
            // Every event is queued first, event 1 included, so the queue also holds the open
            // request.
            GlobalNavActivity.queueEvent( eventID, arg, writeBuffer, inputBuffer );
            
            if( eventID != 1 )
            {
                // pendingEventCount is read after queueEvent has run; for example, a count of 3 at
                // that point returns 2.
                result = GlobalNavActivity.pendingEventCount-1;
            }
            else
            {
                // A pending close event diverts the open request: pendingNavigation is raised
                // before openUpsellUrl, so it is already set while that call runs.
                if( GlobalNavActivity.hasPendingCloseEvent() )
                {
                    GameLet.instance.pendingNavigation = true;
                    GameLet.instance.openUpsellUrl();
                }
                else
                {
                    GameLet.instance.openGlobalNav();
                }
            }
        }
        else
        {
            if (eventID == 1)
            {
                GlobalNavActivity.instance.postResumeNav();
            }
            else if (eventID == 2)
            {
                GlobalNavActivity.instance.postPauseNav();
            }
            else if (eventID == 3)
            {
                // Event 3 decodes writeBuffer through GameUtils.bytesToString, while event 6 below
                // uses new String on the raw bytes with the platform default charset, so the two
                // events decode the byte buffer by different routes.
                MessageDialog.dialog.setMessage(GameUtils.bytesToString( writeBuffer ));
            }
            else if (eventID == 4)
            {
                // Status 3 is folded into 0 before reaching setStatus and every other arg passes
                // through, so arg 3 sets status 0 and arg 2 sets status 2.
                if( arg == 3 )
                {
                    arg = 0;
                }
                
                MessageDialog.dialog.setStatus( arg );
            }
            else if (eventID == 5)
            {
                // Events 5, 9 to 13 and 15 take their text from inputBuffer (chars) rather than
                // from writeBuffer (bytes).
                MessageDialog.dialog.setMessage( new String(inputBuffer) );
            }
            else if (eventID == 6)
            {
                MessageDialog.dialog.setText( new String(writeBuffer) );
            }
            else if (eventID == 8)
            {
                result = MessageDialog.dialog.isShowing() ? 1 : 0;
            }
            else if (eventID == 9)
            {
                result = PromptManager.instance.checkPrompt( new String(inputBuffer) );
            }
            else if (eventID == 10 )
            {
                result = PromptManager.instance.showPrompt( new String(inputBuffer), arg );
            }
            else if (eventID == 11)
            {
                result = PromptManager.instance.showSimplePrompt( new String(inputBuffer) );
            }
            else if (eventID == 12)
            {
                // Only arg 1 enables; 0, 2 or any other value passes false.
                result = PromptManager.instance.setPromptEnabled( new String(inputBuffer), arg == 1 );
            }
            else if( eventID == 13 )
            {
                PromptManager.instance.setPromptText( arg, new String(inputBuffer) );
            }
            else if( eventID == 14 )
            {
                PromptManager.instance.dismissPrompt( arg );
            }
            else if( eventID == 15 )
            {
                PromptManager.instance.setPromptTitle( arg, new String(inputBuffer) );
            }
        }
        
        return result;
    }
    
    /**
     * When DeviceFlags.enabled is false, no OverlayFactory call is made; event 15 then reports 1
     * and every other id reports 0. When enabled, each id maps to one OverlayFactory call, with
     * boolean queries returned as 1 or 0.
     */
    public static int adEvent( int eventID, int arg, byte[] writeBuffer )
    {
        int result = 0;
        
        if( !DeviceFlags.enabled )
        {
            if( eventID == 15 )
            {
                result = 1;
            }
        }
        else if( eventID == 1 )
        {
            OverlayFactory.loadAd( arg );
        }
        else if( eventID == 2 )
        {
            OverlayFactory.showAd( arg );
        }
        else if( eventID == 3 )
        {
            result = OverlayFactory.getAdState();
        }
        else if( eventID == 4 )
        {
            OverlayFactory.hideAd();
        }
        else if( eventID == 5 )
        {
            // No action for this event
        }
        else if( eventID == 6 )
        {
            result = OverlayFactory.getAdStatus( arg );
        }
        else if( eventID == 7 )
        {
            OverlayFactory.setAdOption( arg );
        }
        else if( eventID == 8 )
        {
            result = OverlayFactory.getAdInt( arg );
        }
        else if( eventID == 9 )
        {
            result = OverlayFactory.isAdVisible() ? 1 : 0;
        }
        else if( eventID == 10 )
        {
            result = OverlayFactory.isAdReady() ? 1 : 0;
        }
        else if( eventID == 11 )
        {
            result = OverlayFactory.isAdClicked() ? 1 : 0;
        }
        else if( eventID == 12 )
        {
            OverlayFactory.setAdSize( arg );
        }
        else if( eventID == 13 )
        {
            result = OverlayFactory.hasAdFailed() ? 1 : 0;
        }
        else if( eventID == 14 )
        {
            OverlayFactory.removeAd( arg );
        }
        else if( eventID == 15 )
        {
            // This is the same query as event 9; with DeviceFlags disabled, this id instead
            // returns a fixed 1.
            result = OverlayFactory.isAdVisible() ? 1 : 0;
        }
        else if( eventID == 16 )
        {
            result = OverlayFactory.countAds();
        }
        else if( eventID == 17 )
        {
            OverlayFactory.setAdPosition( arg );
        }
        else if( eventID == 18 )
        {
            OverlayFactory.setAdX( arg );
        }
        else if( eventID == 19 )
        {
            OverlayFactory.setAdY( arg );
        }
        
        return result;
    }

    /**
     * Passes all three values to GameCenter.dispatchEvent and returns its result unchanged.
     */
    public static int gameCenterEvent( int eventID, int arg1, int arg2 )
    {
        return GameCenter.dispatchEvent(eventID, arg1, arg2);
    }
    
    /**
     * Ignores its arguments and returns 0 for every call.
     */
    public static int gameSpecificEvent( int eventID, int arg, byte[] data )
    {
        return 0;
    }
    
    /*
     * Handles Facebook requests from native code.
     */
    public static void facebookEvent( int eventID, int arg, byte[] text1, char[] text2 )
    {
        // Ids 1 to 5 become handler messages on GameLet.instance.handler (1 to 4, 2 to 5, 3 to 6,
        // 4 to 7, 5 to 8), and ids 6 and 7 call FacebookManager.instance directly; text1 is never
        // read.
        if( eventID == 1 )
        {
            GameLet.instance.handler.sendEmptyMessage( 4 );
        }
        else if( eventID == 2 )
        {
            GameLet.instance.handler.sendEmptyMessage( 5 );
        }
        else if( eventID == 3 )
        {
            // savedState is written before the message is sent, so whatever processes message 6
            // finds the new text; events 4 and 5 repeat this order for messages 7 and 8.
            GameLet.instance.savedState = new String(text2);
            GameLet.instance.handler.sendEmptyMessage( 6 );
        }
        else if( eventID == 6 )
        {
            FacebookManager.instance.refreshSession();
        }
        else if( eventID == 4 )
        {
            GameLet.instance.savedState = new String(text2);
            GameLet.instance.handler.sendEmptyMessage( 7 );
        }
        else if( eventID == 5 )
        {
            GameLet.instance.savedState = new String(text2);
            GameLet.instance.handler.sendEmptyMessage( 8 );
        }
        else if( eventID == 7 )
        {
            FacebookManager.instance.shareMessage( new String(text2) );
        }
    }

    /*
     * Gets audio data from the game to be written to the device audio buffer.
     */
    public static byte[] getAudioDataArray(int bufferSize)
    {
        // Stays null when no DeviceSound instance exists, so native code receives null instead of
        // audio data and the call is only logged.
        byte[] audioData = null;
        if (DeviceSound.instance == null)
        {
            DebugLog.log( "getAudioDataArray(" + bufferSize + ") called with DeviceSound instance null." );
        }
        else
        {
            audioData = DeviceSound.instance.getAudioData( bufferSize );
        }
        return audioData;
    }

    /*
     * Initializes native data for the audio playback.
     */
    public static void initAudioPlayback(int bufferSize1, int bufferSize2, int playbackBuffers)
    {
        DebugLog.log( "java initAudioPlayback()" );
        // The three sizes are forwarded unchanged; with no DeviceSound instance the call is logged
        // and playback is not set up.
        if (DeviceSound.instance == null)
        {
            DebugLog.log( "initAudioPlayback() called with DeviceSound instance null." );
        }
        else
        {
            DeviceSound.instance.initPlayback(bufferSize1, bufferSize2, playbackBuffers );
        }
    }

    /**
     * Trigger a video event
     */
    public static int movieEvent(int eventID, int arg, byte[] filenameBuffer)
    {
        // Stays 0 for every id when GameUtils.isMovieSupported() is false.
        int result = 0;
        
        if( GameUtils.isMovieSupported() )
        {
            String url = null;
            // A null filenameBuffer leaves url null, and that null is what event 1 passes to the
            // player.
            if( filenameBuffer != null )
            {
                url = GameUtils.resolveMoviePath( new String(filenameBuffer) );
            }

            // Device movie mode and the in-app VideoPlayer answer event 5 differently: here it
            // reports GameLet.instance.networkBusy, which a successful event 1 sets, while the
            // other branch asks VideoPlayer whether a video is playing.
            if( GameUtils.isDeviceMovieMode() )
            {
                if( eventID == 1 )
                {
                    boolean status = DeviceMovieActivity.playMovie( url );
                    // Only a successful start raises networkBusy and posts the stop message; a
                    // failed start returns 0 and changes nothing.
                    if( status )
                    {
                        GameLet.instance.networkBusy = true;
                        GameLet.instance.postStopMessage();
                    }
                    
                    result = status ? 1 : 0;
                }
                else if( eventID == 5 )
                {
                    result = GameLet.instance.networkBusy ? 1 : 0;
                }
                else if( eventID == 2 )
                {
                    // Ignored
                }
                else if( eventID == 3 )
                {
                    // Ignored
                }
                else if( eventID == 4 )
                {
                    GameLet.instance.postResumeMessage();
                }
            }
            else
            {
                if( eventID == 1 )
                {
                    // On success the game loop gets a stop message, as in the device movie branch,
                    // but networkBusy is left untouched.
                    boolean status = VideoPlayer.instance.playVideo( url );
                    if( status )
                    {
                        GameLet.instance.postStopMessage();
                    }
                    
                    result = status ? 1 : 0;
                }
                else if( VideoPlayer.instance == null )
                {
                    // Do nothing
                }
                else if( eventID == 2 )
                {
                    // Ids 2 to 6 reach these calls only when VideoPlayer.instance is non-null;
                    // with no player they return 0 and do nothing.
                    VideoPlayer.instance.pauseVideo();
                }
                else if( eventID == 3 )
                {
                    VideoPlayer.instance.resumeVideo();
                }
                else if( eventID == 4 )
                {
                    GameLet.instance.postResumeMessage();
                }
                else if( eventID == 5 )
                {
                    result = ( VideoPlayer.instance.isVideoPlaying() ) ? 1 : 0;
                }
                else if( eventID == 6 )
                {
                    // Any arg other than 1 turns looping off.
                    VideoPlayer.instance.looping = arg == 1;
                }
            }
        }
        
        return result;
    }
    
    /**
     * Trigger an mp3 audio event
     */
    public static int mp3Event(int eventID, int arg, byte[] filenameBuffer)
    {
        // DeviceSound.instance must exist before any of these events arrive, because every branch
        // calls it directly. Ids 12 to 14 and unknown ids return 0 without action.
        int result = 0;

        if( eventID == 1 )
        {
            String url = GameUtils.bytesToPath( filenameBuffer );
            // Any nonzero arg becomes true, so 1 and 2 both pass true and only 0 passes false.
            DeviceSound.instance.playFile( url, arg != 0 );
        }
        else if( eventID== 2 )
        {
            DeviceSound.instance.resumeFile();
        }
        else if( eventID == 3 )
        {
            DeviceSound.instance.stopFile();
        }
        else if( eventID == 4 )
        {
            DeviceSound.instance.seekFile( arg );
        }
        else if( eventID == 5 )
        {
            DeviceSound.instance.fadeOut();
        }
        else if( eventID== 6 )
        {
            DeviceSound.instance.fadeIn();
        }
        else if( eventID== 7 )
        {
            DeviceSound.instance.mute();
        }
        else if( eventID == 8 )
        {
            DeviceSound.instance.setVolume( arg );
        }
        else if( eventID == 9 )
        {
            DeviceSound.instance.setPan( arg );
        }
        else if( eventID == 10 )
        {
            DeviceSound.instance.setPitch( arg );
        }
        else if( eventID == 11 )
        {
            DeviceSound.instance.setSpeed( arg );
        }
        else if( eventID == 16 )
        {
            // This is the only branch that returns a value: 1 while a file is playing, else 0.
            result = DeviceSound.instance.isPlayingFile() ? 1 : 0;
        }
        else if( eventID == 15 )
        {
            DeviceSound.instance.setLoop( arg );
        }

        return result;
    }

    /*
     * Handles sound requests from native code.
     */
    public static int soundEvent(int eventID, int arg, byte[] writeBuffer)
    {
        // A missing DeviceSound instance is logged and yields 0 for every id, including 7, which
        // therefore reports disabled until the instance exists.
        if (DeviceSound.instance == null)
        {
            DebugLog.log( "soundEvent() called with DeviceSound instance null." );
        }
        else if (eventID == 6)
        {
            if (DeviceSound.instance == null)
            {
                DebugLog.log( "writeAudioData() called with DeviceSound instance null." );
            }
            else
            {
                DeviceSound.instance.writeAudioData(writeBuffer, arg );
            }
        }
        else if (eventID == 1)
        {
            DeviceSound.instance.play();
        }
        else if (eventID == 2)
        {
            DeviceSound.instance.pause();
        }
        else if (eventID == 3)
        {
            DeviceSound.instance.stop();
        }
        else if (eventID == 4)
        {
            // releaseRequested is raised only while sound is enabled; with sound disabled, event 4
            // has no effect.
            if( DeviceSound.isEnabled() )
            {
                DeviceSound.instance.releaseRequested = true;
            }
        }
        else if (eventID == 5)
        {
            DeviceSound.instance.setMasterVolume( arg );
        }
        else if (eventID == 7)
        {
            // This is the only branch that can return nonzero; every other id falls through to 0.
            return DeviceSound.isEnabled() ? 1 : 0;
        }
        return 0;
    }
    
    /**
     * Triggers a vibration with the given intensity.
     */
    public static void vibrationEvent(int type, int intensity)
    {
        // Any nonzero type becomes true and intensity is forwarded as is; without a DeviceSound
        // instance the request is only logged.
        if (DeviceSound.instance == null)
        {
            DebugLog.log( "vibrationEvent() called with DeviceSound instance null." );
        }
        else
        {
            DeviceSound.instance.vibrate( type != 0, intensity );
        }
    }
    
    /**
     * Handles system-level requests from native code.
     */
    public static int systemEvent( int eventID, int arg, byte[] writeBuffer )
    {
        // Only ids 8 and 13 return a value; every other id, handled or not, returns 0.
        if( eventID == 1 )
        {
            GameLet.instance.onNativeDestroyed();
        }
        else if( eventID == 2 )
        {
            GameLet.instance.queueDestroy();
        }
        else if( eventID == 3 )
        {
            GameLet.instance.disableWakeLock();
        }
        else if( eventID == 4 )
        {
            GameLet.instance.disallowWakeLock();
        }
        else if(eventID == 5 )
        {
            ScreenManager.instance.setScreenMode( arg );
        }
        else if(eventID == 6 )
        {
            GameUtils.setKeepScreenOn( arg == 1 );
        }
        else if (eventID == 7)
        {
            GameUtils.clearCache();
        }
        else if (eventID == 8)
        {
            // writeBuffer holds the path as bytes decoded with the default charset; the answer is
            // 1 if the file exists, else 0.
            return GameUtils.fileExists( new String(writeBuffer) ) ? 1 : 0;
        }
        else if (eventID == 13)
        {
            // Seconds since the epoch with the millisecond remainder dropped: 1,500,000,000,999 ms
            // gives 1,500,000,000.
            return (int)(System.currentTimeMillis() / 1000);
        }
        else if (eventID == 9)
        {
            GameUtils.flushLogs();
        }
        else if (eventID == 10)
        {
            GameLet.instance.openDemoUrl();
        }
        else if (eventID == 11)
        {
            GameLet.instance.openUpsellUrl();
        }
        else if (eventID == 15)
        {
            GameLet.instance.openForcedUpgradeUrl();
        }
        else if (eventID == 12)
        {
            // Opens the URL held in writeBuffer with the two fixed option flags false and true.
            GameLet.instance.openUrlWithOptions( new String(writeBuffer), false, true );
        }
        else if (eventID == 14)
        {
            // modalOpen becomes true only for arg 1.
            GameLet.instance.modalOpen = arg == 1;
        }
        else if (eventID == 16)
        {
            // Ids 16 and 17 position overlay views 9 and 10 respectively, with arg passed through.
            GluCanvasOverlayGroup.instance.positionView( 9, arg );
        }
        else if (eventID == 17)
        {
            GluCanvasOverlayGroup.instance.positionView( 10, arg );
        }
        return 0;
    }

    /**
     * Every call except event 6 is logged with its name from BillingManager.getEventName. Event 1
     * is answered before the instance check, so availability can be asked while
     * BillingManager.instance is null; every other id returns 0 when the instance is missing.
     */
    public static int iapEvent(int eventID, int arg, byte[] writeBuffer)
    {
        if( eventID != 6 )
        {
            DebugLog.log( "Entering callback GluJNI.iapEvent(" +
                          BillingManager.getEventName(eventID) + ", " +
                          String.valueOf(arg) + ", " +
                          (writeBuffer == null ? "null" : "not null") + ")" );
        }
        
        if( eventID == 1 )
        {
            return (BillingManager.isAvailable()) ? 1 : 0;
        }
        
        if( BillingManager.instance == null )
        {
            return 0;
        }
        
        // The product id is taken from writeBuffer for every event, whether that event uses it or
        // not. String.trim drops leading and trailing characters up to U+0020, NUL padding
        // included, so the bytes of "coins" followed by two NULs become "coins". A null buffer
        // gives a null id.
        String pid = (writeBuffer == null) ? null : new String(writeBuffer).trim();
        
        if( eventID == 2 )
        {
            BillingManager.instance.purchase( pid );
        }
        else if( eventID == 3 )
        {
            BillingManager.instance.restorePurchases();
        }
        else if( eventID == 4 )
        {
            BillingManager.instance.refresh();
        }
        else if( eventID == 5 )
        {
            // Ids 5, 7, 8, 9, 12, 14 and 15 return values, while the action ids 2, 3, 4, 6, 10, 11
            // and 13 fall through to 0.
            return BillingManager.getStatus();
        }
        else if( eventID == 6 )
        {
            BillingManager.instance.setEnvironment( arg );
        }
        else if( eventID == 7 )
        {
            return BillingManager.instance.queryProduct(pid);
        }
        else if( eventID == 8 )
        {
            return (BillingManager.instance.isOwned(pid)) ? 1 : 0;
        }
        else if( eventID == 9 )
        {
            return BillingManager.hasPendingPurchase() ? 1 : 0;
        }
        else if( eventID == 10 )
        {
            BillingManager.instance.setQuantity( arg );
        }
        else if( eventID == 11 )
        {
            BillingManager.instance.setSandbox( arg );
        }
        else if( eventID == 12 )
        {
            return (BillingManager.instance.hasSubscription()) ? 1 : 0;
        }
        else if( eventID == 13 )
        {
            BillingManager.instance.consume(pid);
        }
        else if( eventID == 14 )
        {
            return BillingManager.isProductValid(pid) ? 1 : 0;
        }
        else if( eventID == 15 )
        {
            return BillingManager.isReady() ? 1 : 0;
        }
        
        return 0;
    }
    
    /**
     * Returns "@" when BillingManager.instance is null. Arg 105 asks for all products; any other
     * arg is passed to getProductInfo together with the index that getProductIndex finds for the
     * name in writeBuffer.
     */
    public static char[] iapGetter(int arg, byte[] writeBuffer)
    {
        String res;
        
        if( BillingManager.instance == null )
        {
            DebugLog.log( "Warning: Called iapGetter() when IAP null" );
            res = "@";
        }
        else if( arg == 105 )
        {
            res = BillingManager.instance.getAllProducts();    
        }
        else
        {
            int index = BillingManager.instance.getProductIndex( new String(writeBuffer) );
            res = BillingManager.instance.getProductInfo(arg, index);
        }
        
        return res.toCharArray();
    }
    
    /**
     * Fills IapRequest.current from the four native byte buffers, each decoded with the default
     * charset, with the price passed through GameUtils.normalizePrice. It then posts the quit
     * message, and because the fields are written first they are set when that message is handled.
     */
    public static void iapRequest(byte[] productId, byte[] productName, byte[] productCurrency, byte[] productPrice)
    {
        IapRequest.current.productId = new String( productId );
        IapRequest.current.productName = new String( productName );
        IapRequest.current.currency = new String( productCurrency );
        IapRequest.current.price = GameUtils.normalizePrice( new String(productPrice) );
        
        GameLet.instance.postQuitMessage();
    }
    
    /**
     * TapjoyManager.instance must exist, since the gate calls it first. Only event 5 runs while it
     * is not ready; every other id returns 0 until isReady() is true, so event 14 is reached only
     * after the gate has seen isReady() true. Ids 100 to 199 pass unchanged to getValue, so 150
     * calls getValue(150).
     */
    public static int tapjoyEvent(int eventID, int arg, byte[] writeBuffer, char[] inputBuffer)
    {
        if( TapjoyManager.instance.isReady() || eventID == 5 )
        {
            // -1 is a handled id here and sets the limit from arg.
            if( eventID == -1 )
            {
                TapjoyManager.instance.setLimit( arg );
            }
            else if( eventID == 1 )
            {
                GameLet.instance.postNetworkMessage();
            }
            else if( eventID == 2 )
            {
                TapjoyManager.instance.requestOffers();
            }
            else if( eventID == 3 )
            {
                return TapjoyManager.instance.getBalance();
            }
            else if( eventID == 4 )
            {
                return TapjoyManager.instance.isOfferComplete( arg ) ? 1 : 0;
            }
            else if( eventID == 5 )
            {
                TapjoyManager.instance.setDelay( arg );
            }
            else if( eventID == 6 )
            {
                return TapjoyManager.instance.hasCoupons() ? 1 : 0;
            }
            else if( eventID == 7 )
            {
                return TapjoyManager.instance.hasVideo() ? 1 : 0;
            }
            else if( eventID == 8 )
            {
                return TapjoyManager.instance.getCount();
            }
            else if( eventID == 9 )
            {
                TapjoyManager.instance.setDebug( arg != 0 );
            }
            else if( eventID == 14 )
            {
                return TapjoyManager.instance.isReady() ? 1 : 0;
            }
            else if( eventID == 15 )
            {
                return TapjoyManager.instance.getRewardCount();
            }
            else if( eventID == 16 )
            {
                TapjoyManager.instance.clearPending();
            }
            else if( eventID == 17 )
            {
                return TapjoyManager.instance.isSdkEnabled() ? 1 : 0;
            }
            else if( eventID >= 100
                && eventID <= 199 )
            {
                return TapjoyManager.instance.getValue( eventID );
            }
        }
        
        return 0;
    }

    /**
     * Ids outside 200 to 299 are only logged, and the lookup still runs with the same id. The
     * string from getString goes through GameUtils.truncateChars with a limit of 2000 before it is
     * returned.
     */
    public static char[] tapjoyGetString(int eventID)
    {
        if( eventID < 200
         || eventID > 299 )
        {
            DebugLog.log( "Warning: Invalid event " + eventID );
        }
        
        String res = TapjoyManager.instance.getString( eventID );
        return GameUtils.truncateChars(res, 2000);
    }
    
    /**
     * Event 1 returns the localized push menu option string as bytes. For the other ids, a status
     * int is gathered and packed into one byte only when it is nonzero. Ids 5 and 6 return the
     * Downloader data and header directly, and ids 3 and 7 perform an action and return null.
     */
    public static byte[] pushEvent(int eventID, int arg, byte[] writeBuffer)
    {
        byte[] result = null;
        
        if( eventID == 1 )
        {
            char[] message = GameUtils.getString( R.string.IDS_PUSH_MENU_OPTION ).toCharArray();
            result = GameUtils.toBytes( message, true );
        }
        else
        {
            int status = 0;
            
            if( eventID == 2 )
            {
                status = Downloader.instance.getStatus();
            }
            else if( eventID == 3 )
            {
                GameLet.instance.postSoundMessage();
            }
            else if( eventID == 4 )
            {
                status = Downloader.instance.getProgress();
            }
            else if( eventID == 5 )
            {
                return Downloader.instance.getData();
            }
            else if( eventID == 6 )
            {
                return Downloader.instance.getHeader();
            }
            else if( eventID == 7 )
            {
                Downloader.instance.cancel();
            }
            
            if( status != 0 )
            {
                // The cast keeps the low 8 bits: progress 75 gives {75}, 300 gives {44} and -1
                // gives {-1}. A status of 0 returns null instead of {0}, while 256 passes the
                // nonzero check and gives {0}.
                result = new byte[]{ (byte)status };
            }
        }
        
        return result;
    }

}
