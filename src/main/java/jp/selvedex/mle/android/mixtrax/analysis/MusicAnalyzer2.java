/*
 * Runs music analysis for a list of media items on a low-priority background thread, first asking
 * a server for results and then analysing locally any item the server did not cover. run() calls
 * requestServerAnalyze, which posts song metadata through HttpPoster and hands the reply to
 * parseServerResponse; that method matches each returned record to an item, corrects it natively
 * and stores it. Items still unparsed go through the native AnalyzeExec one at a time, with
 * device-idle and battery checks deciding whether each is analysed or skipped. Every finished item
 * is reported through notifyAnalyzeComplete to the AnalyzeCallback, and the shared MusicAnalyzer
 * carries progress counts and the stop request between this thread and its owner.
 * applyFeatureFlags and isAnalysisInvalid derive tags and tempo settings from the stored analysis.
 */
package jp.selvedex.mle.android.mixtrax.analysis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import jp.selvedex.mle.android.mixtrax.R;
import jp.selvedex.mle.android.mixtrax.media.MIXTRAXJni;
import jp.selvedex.mle.android.mixtrax.protocol.HttpPoster;
import jp.selvedex.mle.android.mixtrax.protocol.SongInfo;
import jp.selvedex.mle.android.mixtrax.protocol.UploadListener;
import jp.selvedex.mle.android.mixtrax.utils.AnalysisData;
import jp.selvedex.mle.android.mixtrax.utils.AnalyzeStatus;
import jp.selvedex.mle.android.mixtrax.utils.AppSettings;
import jp.selvedex.mle.android.mixtrax.utils.FeatureData;
import jp.selvedex.mle.android.mixtrax.utils.MixSource;
import jp.selvedex.mle.android.mixtrax.utils.MusicAnalysisInfo;
import jp.selvedex.mle.android.mixtrax.utils.MusicUtils;
import jp.selvedex.mle.android.mixtrax.utils.Logger;
import jp.selvedex.mle.android.mixtrax.utils.MediaItem;
import jp.selvedex.mle.android.mixtrax.utils.SettingKey;

/**
 * One instance analyses one list once: run() clears its references at the end, so a finished
 * instance cannot be restarted with the same data.
 */
public class MusicAnalyzer2 extends Thread implements UploadListener
{
	private Context							context;
	/**
	 * Shared with the owner, which sets state to E_STOP_ANALYZE to request a stop; this thread
	 * writes analyzedCount and advances the progress position.
	 */
	private MusicAnalyzer				progress;
	private ArrayList						musicList;
	private AnalyzeCallback			callback;
	private boolean							ignoreBattery;
	/**
	 * Cleared only when the callback rejects a server-analysed item, which makes run() end without
	 * any local analysis.
	 */
	private boolean							active;
	private boolean							serverMode;
	private boolean							serverConnected;
	/**
	 * Built by requestServerAnalyze and posted to the server, in the same order as musicList.
	 */
	private SongInfo[]					songInfos;
	/**
	 * Never registered for broadcasts; checkBatteryLevel calls its onReceive directly with the
	 * sticky battery intent.
	 */
	private BroadcastReceiver	  stateReceiver = new BatteryReceiver(this);
	boolean								        batteryOk;
	boolean								        ready;
	
	/**
	 * True when the file size is more than 5 above the sample count, the sample count is nonzero,
	 * and the sample count is below 780. For example, 300 samples against a size of 400 gives a
	 * difference of 100, so the item is invalid; 0 samples is never invalid.
	 */
	private boolean hasInvalidLength(MediaItem music)
	{
		boolean isInvalid = false;
		int analzeMusicLength = 0;
		int metaMusicLength = 0;
		final int LIMIT = 5;
		final int CORRECT_LEN = 780;
		MusicAnalysisInfo player = music.getPlayer();
		if(player != null)
		{
			analzeMusicLength = player.getSampleCount();
			metaMusicLength = (int)(music.getFileSize());
			if (((metaMusicLength - analzeMusicLength) > LIMIT) && (analzeMusicLength != 0) && (CORRECT_LEN > analzeMusicLength))
			{
				isInvalid = true;
				Logger.logWarning("music=" + music.getTitle() + "/analzeMusicLength=" + analzeMusicLength + "/musicDataLength=" + metaMusicLength);
			}
		}
		return isInvalid;
	}

	/**
	 * Only stores its arguments; no work happens until the thread is started, and ready and
	 * batteryOk both start false.
	 */
	public MusicAnalyzer2(Context context, boolean serverMode, ArrayList<MediaItem> musicList, MusicAnalyzer musicAnalyzer, AnalyzeCallback callback, boolean ignoreBatteryCheck)
	{
		this.musicList = musicList;
		this.progress = musicAnalyzer;
		this.callback = callback;
		this.serverMode = serverMode;
		this.context = context;
		this.batteryOk = false;
		this.ready = false;
		this.serverConnected = false;
		this.songInfos = null;
		this.ignoreBattery = ignoreBatteryCheck;
		this.active = true;
	}


	@Override
	public synchronized void start()
	{
		super.start();
	}


	@Override
	public void run()
	{
		// Minimum priority keeps analysis from competing with the foreground; the name comes from
		// a string resource so the thread can be identified.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		Thread.currentThread().setName(context.getString(R.string.MUSIC_ANALYZE));
		// Final state reported to the callback unless a loop changes it; an empty or fully
		// finished list reports E_WAIT_ANALYZE.
		AnalyzeState state = AnalyzeState.E_WAIT_ANALYZE;
		boolean serverless = false;
		progress.analyzedCount = 0;
		// Holds the last AnalyzeExec result, which is checked after both loops to decide whether
		// an abort is reported as a stop.
		int code = 0;
	
		// Both branches run the same local loop; they differ only in the idle check and in how a
		// failed battery check is handled.
		if(true == serverMode)
		{
			// True means the server reply covered every item, so the local loop is skipped
			// entirely.
			serverless = requestServerAnalyze(musicList);
			if(true != active)
			{
				state = AnalyzeState.E_END_ANALYZE;
			}
			else if(true != serverless)
			{
				// Both buffers are allocated once and reused for every item; if either allocation
				// fails, the thread reports E_WAIT_ANALYZE and returns without analysing anything.
				ByteBuffer waveBuffer = allocateBuffer();
				if(waveBuffer == null)
				{
					callback.onStateChanged(AnalyzeState.E_WAIT_ANALYZE, serverMode);
					return;
				}

				ByteBuffer featureBuffer = allocateBuffer();
				if(featureBuffer == null)
				{
					callback.onStateChanged(AnalyzeState.E_WAIT_ANALYZE, serverMode);
					return;
				}	
				
				for(int i = 0; i < musicList.size(); i++)
				{
					// The stop request is checked once per item, so the native call already in
					// progress for the current item still finishes first.
					if(AnalyzeState.E_STOP_ANALYZE == progress.state)
					{
						Logger.logWithType(0, "Detection of Stop Music Analysis");
						state = AnalyzeState.E_STOP_ANALYZE;
						break;
					}
					
					// Items already marked success or error are skipped without touching the
					// progress counts.
					if (AnalyzeStatus.ANALYZE_SUCCESS == (((MediaItem)musicList.get(i)).getInfoRef()).analyze
					   || AnalyzeStatus.ANALYZE_ERROR == (((MediaItem)musicList.get(i)).getInfoRef()).analyze)
					{
					}
					else
					{
						// In this branch a busy device skips the item but still counts it, leaving
						// its status unchanged so a later run can retry it.
						if(true != isDeviceIdle(false))
						{
							progress.incrementProgress();
							progress.analyzedCount++;
						}
						else
						{
							// Battery and ready checks run only while the progress position is 0;
							// once anything has advanced, they are not repeated.
							if(progress.getPosition() == 0)
							{
								// Unlike the other branch, a low battery here skips just this item
								// and keeps looping, even when ignoreBattery is set.
								if(checkBatteryLevel() != true)
								{
									progress.incrementProgress();
									progress.analyzedCount++;
									continue;
								}
								if(ready != true)
								{
									progress.incrementProgress();
									progress.analyzedCount++;
									continue;
								}
							}

							// The native analysis receives the item's name and note together with
							// both reusable buffers, which are read afterwards as the wave
							// analysis and the feature data.
							code = MIXTRAXJni.getInstance().AnalyzeExec((((MediaItem)musicList.get(i)).getDetails()).getName(), (((MediaItem)musicList.get(i)).getDetails()).getNote(), waveBuffer, featureBuffer);
							// ERROR_NO_MORE_PCM_DATA is handled like NO_ERROR and goes down the
							// success path.
							if ((AnalyzeError.NO_ERROR.getCode() != code) && (AnalyzeError.ERROR_NO_MORE_PCM_DATA.getCode() != code))
							{
								if (AnalyzeError.ERROR_ABORT.getCode() == code)
								{
									Logger.logWithType(0, "jni.AnalyzeExec code : " + code + " Path : " + (((MediaItem)musicList.get(i)).getDetails()).getName());
									// Abort finishes the whole run: with 10 items and 4 counted, 6
									// is added to progress and analyzedCount jumps to 10.
									progress.addProgress(musicList.size() - progress.analyzedCount);
									progress.analyzedCount = musicList.size();
									break;
								}
								else
								{
									// Allocation, null-handle and file-open failures are only
									// counted and leave the status unset so the item can be
									// retried; any other code marks the item as a permanent error
									// and reports it with no features.
									if (AnalyzeError.ERROR_ALLOCATE_FAIL.getCode() != code && AnalyzeError.ERROR_NULL_HANDLE.getCode() != code && AnalyzeError.ERROR_FILE_OPEN.getCode() != code)
									{
										(((MediaItem)musicList.get(i)).getInfoRef()).analyze = AnalyzeStatus.ANALYZE_ERROR;
										(((MediaItem)musicList.get(i)).getInfoRef()).source = MixSource.NONE;
										progress.analyzedCount++;
										if (notifyAnalyzeComplete(((MediaItem)musicList.get(i)), null) == false)
										{
											state = AnalyzeState.E_END_ANALYZE;
											break;
										}
									}
									else
									{
										progress.analyzedCount++;
										progress.incrementProgress();
									}
								}
							}
							else
							{
								MusicAnalysisInfo player = null;
								try
								{
									// An OutOfMemoryError here drops the item's player and counts
									// the item as done, without marking any status.
									player = new MusicAnalysisInfo(((MediaItem)musicList.get(i)).getIndex());
								}
								catch (OutOfMemoryError e)
								{
									((MediaItem)musicList.get(i)).setPlayer(null);
									progress.incrementProgress();
									progress.analyzedCount++;
									continue;
								}
								// Loads the wave buffer that AnalyzeExec filled, then attaches the
								// player so that isAnalysisInvalid and hasInvalidLength can read
								// it from the item.
								player.loadAnalysis(waveBuffer.array(), waveBuffer.arrayOffset());

								((MediaItem)musicList.get(i)).setPlayer(player);

								// A true result means the stored analysis was readable and its
								// tempo coefficient has been applied; false counts the item
								// without changing its status.
								if (MusicAnalyzer2.isAnalysisInvalid(((MediaItem)musicList.get(i)), false))
								{
									AnalysisData analysisData = player.getAnalysis();
									if(analysisData == null)
									{
										progress.incrementProgress();
										progress.analyzedCount++;
										continue;
									}
									applyFeatureFlags(analysisData, ((MediaItem)musicList.get(i)));
									AnalyzeStatus status = AnalyzeStatus.UNPARSED;
									// The length check can still turn a completed analysis into
									// ANALYZE_ERROR, and even then the features are reported to
									// the callback.
									status = hasInvalidLength(((MediaItem)musicList.get(i))) ? AnalyzeStatus.ANALYZE_ERROR : AnalyzeStatus.ANALYZE_SUCCESS;
									(((MediaItem)musicList.get(i)).getInfoRef()).analyze = status;
									(((MediaItem)musicList.get(i)).getInfoRef()).source = MixSource.LOCAL;
									progress.analyzedCount++;
									// analyzedCount is incremented before the call so the
									// remaining count it passes already excludes this item; a
									// rejection ends the run.
									if (notifyAnalyzeComplete(((MediaItem)musicList.get(i)), featureBuffer) == false)
									{
										state = AnalyzeState.E_END_ANALYZE;
										break;
									}
								}
								else
								{
									progress.incrementProgress();
									progress.analyzedCount++;
								}
							}
						}
					}
				}
			}
		}
		else
		{
			// Non-server mode still asks the server first; only the local loop's checks differ.
			serverless = requestServerAnalyze(musicList);
			if(true != active)
			{
				state = AnalyzeState.E_END_ANALYZE;
			}
			else if(true != serverless)
			{
				ByteBuffer waveBuffer = allocateBuffer();
				if(waveBuffer == null)
				{
					callback.onStateChanged(AnalyzeState.E_WAIT_ANALYZE, serverMode);
					return;
				}
				ByteBuffer featureBuffer = allocateBuffer();
				if(featureBuffer == null)
				{
					callback.onStateChanged(AnalyzeState.E_WAIT_ANALYZE, serverMode);
					return;
				}
				for(int i = 0; i < musicList.size(); i++)
				{ 

					if(AnalyzeState.E_STOP_ANALYZE == progress.state)
					{
						Logger.logWithType(0, "Detection of Stop Music Analysis");
						state = AnalyzeState.E_STOP_ANALYZE;
						break;
					}

					if (AnalyzeStatus.ANALYZE_SUCCESS == (((MediaItem)musicList.get(i)).getInfoRef()).analyze
					   || AnalyzeStatus.ANALYZE_ERROR == (((MediaItem)musicList.get(i)).getInfoRef()).analyze)
					{
					}
					else
					{
						// Passing true makes isDeviceIdle return true immediately, so this branch
						// never skips an item for memory or CPU load.
						if(true != isDeviceIdle(true))
						{
							progress.incrementProgress();
							progress.analyzedCount++;
						}
						else
						{
							if(progress.getPosition() == 0)
							{
								// Here a low battery stops the entire run with
								// E_STOP_BY_LOW_BATTERY unless ignoreBattery was requested; the
								// ready flag is not checked.
								if ((checkBatteryLevel() != true) && (ignoreBattery == false))
								{
									Logger.logWithType(0, "Battery Warrning(20% Check Error)");
									state = AnalyzeState.E_STOP_BY_LOW_BATTERY;
									break;
								}
							}
							code = MIXTRAXJni.getInstance().AnalyzeExec((((MediaItem)musicList.get(i)).getDetails()).getName(), (((MediaItem)musicList.get(i)).getDetails()).getNote(), waveBuffer, featureBuffer);
							if ((AnalyzeError.NO_ERROR.getCode() != code) && (AnalyzeError.ERROR_NO_MORE_PCM_DATA.getCode() != code))
							{
								{
									if (AnalyzeError.ERROR_ABORT.getCode() == code)
									{
										Logger.logWithType(0, "jni.AnalyzeExec code : " + code + " Path : " + (((MediaItem)musicList.get(i)).getDetails()).getName());
										progress.addProgress(musicList.size() - progress.analyzedCount);
										progress.analyzedCount = musicList.size();
										break;
									}
									else
									{
										if (AnalyzeError.ERROR_ALLOCATE_FAIL.getCode() != code && AnalyzeError.ERROR_NULL_HANDLE.getCode() != code && AnalyzeError.ERROR_FILE_OPEN.getCode() != code)
										{
											(((MediaItem)musicList.get(i)).getInfoRef()).analyze = AnalyzeStatus.ANALYZE_ERROR;
											(((MediaItem)musicList.get(i)).getInfoRef()).source = MixSource.NONE;
											progress.analyzedCount++;
											if (notifyAnalyzeComplete(((MediaItem)musicList.get(i)), null) == false)
											{
												state = AnalyzeState.E_END_ANALYZE;
												break;
											}
										}
										else
										{
											progress.incrementProgress();
											progress.analyzedCount++;
										}
									}
								}
							}
							else
							{
								MusicAnalysisInfo player = null;
								try
								{
									player = new MusicAnalysisInfo(((MediaItem)musicList.get(i)).getIndex());
								}
								catch (OutOfMemoryError e)
								{
									((MediaItem)musicList.get(i)).setPlayer(null);
									progress.incrementProgress();
									progress.analyzedCount++;
									continue;
								}
								player.loadAnalysis(waveBuffer.array(), waveBuffer.arrayOffset());

								((MediaItem)musicList.get(i)).setPlayer(player);

								if (MusicAnalyzer2.isAnalysisInvalid(((MediaItem)musicList.get(i)), false))
								{
									AnalysisData analysisData = player.getAnalysis();
									if(analysisData == null)
									{
										progress.incrementProgress();
										progress.analyzedCount++;
										continue;
									}
									applyFeatureFlags(analysisData, ((MediaItem)musicList.get(i)));
									AnalyzeStatus status = AnalyzeStatus.UNPARSED;
									status = hasInvalidLength(((MediaItem)musicList.get(i))) ? AnalyzeStatus.ANALYZE_ERROR : AnalyzeStatus.ANALYZE_SUCCESS;
									(((MediaItem)musicList.get(i)).getInfoRef()).analyze = status;
									(((MediaItem)musicList.get(i)).getInfoRef()).source = MixSource.LOCAL;
									progress.analyzedCount++;
									if (notifyAnalyzeComplete(((MediaItem)musicList.get(i)), featureBuffer) == false)
									{
										state = AnalyzeState.E_END_ANALYZE;
										break;
									}
								}
								else
								{
									progress.incrementProgress();
									progress.analyzedCount++;
								}
							}
						}
					}
				}
			}
		}
		// Removes any temp.wav left one level above the app's files directory, whichever branch
		// ran.
		File waveFile = new File(context.getFilesDir().getAbsoluteFile() + "/../" + "temp.wav");
		if (waveFile.exists())
		{
			waveFile.delete();
		}
		// An abort from the native layer is always reported as a stop, overriding whatever state
		// the loop recorded.
		if (AnalyzeError.ERROR_ABORT.getCode() == code)
		{
			callback.onStateChanged(AnalyzeState.E_STOP_ANALYZE, serverMode);
		}
		else
		{
			callback.onStateChanged(state, serverMode);
		}
		// Dropping these references after the final callback lets the context, list and listener
		// be released while the Thread object is still referenced.
		musicList = null;
		progress = null;
		callback = null;
		context = null;
		songInfos = null;
	}


	/**
	 * Returns true only when the server reply parsed, and either no item is left UNPARSED or
	 * analysis was deactivated. A list of more than 20 items, an empty list, or an allocation
	 * failure returns false without contacting the server.
	 */
	private boolean requestServerAnalyze(ArrayList mUrlIdList)
	{
		boolean result = false;
		if(MAX_MUSIC_COUNT < mUrlIdList.size())
		{
			return result;
		}
		AppSettings appSettings;
		HttpPoster poster;
		try
		{
			appSettings = new AppSettings(context);
			poster = new HttpPoster();
		}
		catch (OutOfMemoryError e)
		{
			return result;
		}
		poster.setListener(this);

		if (mUrlIdList.size() != 0)
		{
			// For an empty list songInfos stays unallocated, and the post below is skipped.
			songInfos = new SongInfo[mUrlIdList.size()];
		}
		for (int i = 0; i < mUrlIdList.size(); i++)
		{
			songInfos[i] = new SongInfo();
			// Items already marked as errors still get an empty SongInfo, which keeps the array
			// aligned with the list indices.
			if (AnalyzeStatus.ANALYZE_ERROR != ((MediaItem)mUrlIdList.get(i)).getInfoRef().analyze)
			{
				// The preview-language setting is sent as a zero-padded three-digit string, so 5
				// becomes "005".
				songInfos[i].language = String.format("%03d",  appSettings.getSetting(SettingKey.PREVIEW_LANGUAGE));
				songInfos[i].title = ((MediaItem)mUrlIdList.get(i)).getTitle();
				songInfos[i].artist = ((MediaItem)mUrlIdList.get(i)).getArtist();
				songInfos[i].album = ((MediaItem)mUrlIdList.get(i)).getAlbum();
				songInfos[i].fileSize = ((MediaItem)mUrlIdList.get(i)).getFileSize();
				songInfos[i].type = 1;
			}
		}
		if (mUrlIdList.size() != 0)
		{
			// parseServerResponse updates the items' statuses directly; the loop below then
			// decides whether local analysis is still needed.
			boolean parsed = parseServerResponse(poster.post(songInfos, mUrlIdList.size()));
			if (parsed && active)
			{
				// any song the server did not cover still needs local analysis
				for (int i = 0; i < mUrlIdList.size(); i++)
				{
					if (AnalyzeStatus.UNPARSED == ((MediaItem)mUrlIdList.get(i)).getInfoRef().analyze)
					{
						return result;
					}
				}
			}
			result = parsed;
		}
		return result;
	}

	/**
	 * With notUsedFlag true, returns true without measuring anything. Otherwise returns false when
	 * memory use is above 80 percent; if not, it samples CPU usage up to 4 times and returns true
	 * on the first reading of 50 or less, and false if all four readings are higher.
	 */
	public static boolean isDeviceIdle(boolean notUsedFlag)
	{
		final int CHECK_COUNT = 4;
		final long THRESHOLD = 50;
		if(notUsedFlag != true)
		{
			boolean result = true;
			if(80 < MusicUtils.getMemoryUsagePercent())
			{
				result = false;
			}
			if(result == true)
			{
				for(int i = 0; i < CHECK_COUNT; i++)
				{
					long cpuUsage = MusicUtils.getCpuUsage();
					if(THRESHOLD >= cpuUsage)
					{
						return true;
					}
				}
			}
			else
			{
				return result;
			}
			return false;
		}
		else return true;
	}

	/**
	 * Asks the native layer to stop; run() itself notices a stop only through progress.state or an
	 * ERROR_ABORT code.
	 */
	public void stopAnalyze()
	{
		MIXTRAXJni jniAnalyze = MIXTRAXJni.getInstance();

		if(jniAnalyze != null)
		{
			jniAnalyze.StopAnalyze();
		}
	}

	/**
	 * Reports one item and its features, or null features when buffer is null, along with the
	 * count still remaining. For example, a total of 10 with 3 analysed passes 7. A false return
	 * is propagated so the callers can end analysis.
	 */
	private boolean notifyAnalyzeComplete(MediaItem music, ByteBuffer buffer)
	{
		boolean success = false;
		ArrayList arrayFileList = new ArrayList();
		arrayFileList.add(music);
		ArrayList arrayFeatureList = MusicAnalyzer2.buildFeatureList(music.getIndex(), buffer);
		success = callback.checkFiles(arrayFileList, arrayFeatureList, serverMode, progress.getTotalCount() - progress.getAnalyzedCount());

		if(!success)
		{
			Logger.logWithType(0, "[onAnalizeComplete Error]");
		}
		return success;

	}

	/**
	 * Returns null for a null buffer, otherwise a one-element list. Byte ranges are copied
	 * relative to arrayOffset, while getFloat and getShort use absolute indexes in the buffer's
	 * current byte order, which is big-endian unless it was changed. Every offset lies inside the
	 * 38005-byte buffer from allocateBuffer.
	 */
	public static ArrayList buildFeatureList(int musicIndex, ByteBuffer featureBuffer)
	{
		ArrayList featureList = null;
		if(featureBuffer != null)
		{
			featureList = new ArrayList();
			byte[] array = featureBuffer.array();
			int offset = featureBuffer.arrayOffset();
			byte[] chromaGram = new byte[513];
			System.arraycopy(array, offset + 2083, chromaGram, 0, 513);
			float zeroCross = featureBuffer.getFloat(2620);
			byte[] position = new byte[10400];
			System.arraycopy(array, offset + 2625, position, 0, 10400);
			short zcCount = featureBuffer.getShort(15816);
	        float totalVarPeak = featureBuffer.getFloat(26305);
	        FeatureData feature = new FeatureData(musicIndex, chromaGram, zeroCross, position, zcCount, totalVarPeak);
			featureList.add(feature);
		}
		return featureList;
	}

	/**
	 * Expects a first byte equal to ORDER_DISTRIBUTION, 2 skipped bytes, and a big-endian item
	 * count. Each item is a 38005-byte analysis record, three string lengths, the UTF-8 title,
	 * artist and album, and padding. Returns true only after every record is read; a stop request
	 * returns false, and any IOException or OutOfMemoryError returns false with serverConnected
	 * cleared.
	 */
	public boolean parseServerResponse(byte[] order)
	{
		boolean successed = false;
		if(order != null && order.length > 0 && ORDER_DISTRIBUTION == order[0])
		{
			byte[] byResult = order;
			ArrayList musicList = new ArrayList();
			// Works on a copy so that matched items can be removed, which lets each local item
			// take at most one server record while the field itself stays intact.
			musicList.addAll(this.musicList);
			MIXTRAXJni jniAnalyze;
			DataInputStream inputStream = null;
			ByteBuffer streamBuffer = null;
			try
			{
				inputStream = new DataInputStream(new ByteArrayInputStream(byResult));
				jniAnalyze = MIXTRAXJni.getInstance();
				inputStream.skip(binodebytesize);
				int itemnum = inputStream.readShort();

				for (int i = 0; i < itemnum; i++)
				{
					if(AnalyzeState.E_STOP_ANALYZE == progress.state)
					{
						return false;
					}
					streamBuffer = allocateBuffer();
					if(streamBuffer != null)
					{
						byte[] byBuffer = streamBuffer.array();
						// 0x9475 equals 38005, the whole buffer, so each record fills one freshly
						// allocated buffer.
						inputStream.read(byBuffer, streamBuffer.arrayOffset(), 0x9475);
						short uAnalyzeSrvTitleSize = inputStream.readShort();
						short uAnalyzeSrvArtistSize = inputStream.readShort();
						short uAnalyzeSrvAlbumSize = inputStream.readShort();
						// Negative lengths would make the array allocations below throw, so they
						// are rejected as an IOException and fail the whole parse.
						if (uAnalyzeSrvTitleSize < 0 || uAnalyzeSrvArtistSize < 0 || uAnalyzeSrvAlbumSize < 0)
						{
							throw new IOException("Invalid string length in response");
						}
						inputStream.skip(3);
						byte abyTitle[] = new byte[uAnalyzeSrvTitleSize];
						inputStream.read(abyTitle, 0, uAnalyzeSrvTitleSize);
						String strAnalyzeSrvTitle = new String(abyTitle, "UTF-8");
						byte abyArtist[] = new byte[uAnalyzeSrvArtistSize];
						inputStream.read(abyArtist, 0, uAnalyzeSrvArtistSize);
						String strAnalyzeSrvArtist = new String(abyArtist, "UTF-8");
						byte abyAlbum[] = new byte[uAnalyzeSrvAlbumSize];
						inputStream.read(abyAlbum, 0, uAnalyzeSrvAlbumSize);
						String strAnalyzeSrvAlbum = new String(abyAlbum, "UTF-8");
						inputStream.skip(4);

						for (int j = 0; j < musicList.size(); j++)
						{
							// Matching needs title, artist and album to agree after normalisation,
							// ignoring case; the first match wins and the inner loop ends after
							// it.
							if (MusicUtils.equalsNormalizedIgnoreCase(((MediaItem)musicList.get(j)).getTitle(), strAnalyzeSrvTitle)	&& MusicUtils.equalsNormalizedIgnoreCase(((MediaItem)musicList.get(j)).getArtist(), strAnalyzeSrvArtist) && MusicUtils.equalsNormalizedIgnoreCase(((MediaItem)musicList.get(j)).getAlbum(), strAnalyzeSrvAlbum))
							{
								MediaItem music = ((MediaItem)musicList.remove(j));
								MusicAnalysisInfo player = new MusicAnalysisInfo(music.getIndex());
								if (music.hasPlayer() != true)
								{
									music.setPlayer(player);
								}
								MusicAnalysisInfo loadedPlayer = music.getPlayer();
								// On failure the item has already left the copy, so it is not
								// matched again, and its status stays as it was, so
								// requestServerAnalyze will find it unparsed.
								int code = jniAnalyze.CorrectExec(streamBuffer);
								if(code != AnalyzeError.NO_ERROR.getCode())
								{
									Logger.logWithType(0, "jni.CorrectExec code : " + code + " Path : " + (music.getDetails()).getName());
									break;
								}
								// the three start points come back big-endian with a one-based type; store them little-endian and zero-based
								for(int pieceNum = 0; pieceNum < 3; pieceNum++)
								{
									ByteBuffer converBuffer = ByteBuffer.wrap(byBuffer);
									converBuffer.order( ByteOrder.BIG_ENDIAN );
									// Entries start at 26710 and are 12 bytes apart; only 9 bytes
									// of each are rewritten. For example, a type byte of 1 becomes
									// 0, and an int stored as 00 00 01 00 is written back as 00 01
									// 00 00.
									converBuffer.position((( (pieceNum * 12)) + 26710 + streamBuffer.arrayOffset()));
									byte byWork = converBuffer.get();
									int iCut = converBuffer.getInt();
									int iTime = converBuffer.getInt();
									converBuffer.order( ByteOrder.LITTLE_ENDIAN );
									converBuffer.position((( (pieceNum * 12)) + 26710 + streamBuffer.arrayOffset()));
									converBuffer.put( (byte)(byWork - 1));
									converBuffer.putInt(iCut);
									converBuffer.putInt(iTime);
								}
								// The freshly loaded player replaces whatever player the item held
								// before.
								player.loadAnalysis(byBuffer, streamBuffer.arrayOffset());
								music.setPlayer(player);
								
								// Only when the wave file is produced and the stored analysis
								// checks out does the item become a server success; otherwise it
								// keeps its status and is left for local analysis.
								if (jniAnalyze.MakeWavaFile((music.getDetails()).getName(), (music.getDetails()).getNote()) && MusicAnalyzer2.isAnalysisInvalid(music , true))
								{
									AnalysisData analysisData = player.getAnalysis();
									if (analysisData == null)
									{
										Logger.logWithType(0, "[FeatureDataInstance Get Error]");
										break;
									}
									applyFeatureFlags(analysisData, music);
									music.getInfoRef().analyze = AnalyzeStatus.ANALYZE_SUCCESS;
									music.getInfoRef().source = MixSource.SERVER;
									progress.analyzedCount++;
									if (notifyAnalyzeComplete(music, null) == false)
									{
										// Clearing active makes run() end with E_END_ANALYZE
										// instead of falling back to local analysis.
										active = false;
										return false;
									}
								}
								break;
							}
						}
					}
					else
					{
						// This record is not read into any buffer.
						Logger.logWithType(0, "[Skip: Memory Full]");
					}
				}
				successed = true;
			}
			catch (IOException | OutOfMemoryError e)
			{
				this.serverConnected = false;
				successed = false;
			}
		}
		else
		{
			this.serverConnected = false;
			successed = false;
		}
		return successed;
	}



	/**
	 * The poster reports upload events here, and none of them changes the analysis.
	 */
	@Override
	public void onStart() {}


	@Override
	public void onComplete() {}


	@Override
	public void onError() {}

	/**
	 * Returns false when the item has no player or binary data, or when the data cannot be read;
	 * otherwise sets a tempo coefficient on the player and returns true, except when server is
	 * true and the native offset lookup fails.
	 */
	public static boolean isAnalysisInvalid(MediaItem item, boolean server) {
		boolean analysisResult;
		if (!item.hasPlayer())
		{
			analysisResult = false;
		}
		else
		{
			MusicAnalysisInfo info = item.getPlayer();
			byte[] persistent = info.getBinary();

			if (persistent == null) {
				Logger.logWithType(0,"[FeatureData GetBinary Error]");
				analysisResult = false;
			} else {
				analysisResult = false;
				try {
					DataInputStream stream = new DataInputStream(new ByteArrayInputStream(persistent));
					stream.skip(HEADER_SIZE);
					byte thredbit = stream.readByte();
					stream.skip(12);

					double coef = 1.0; 
					// When bit 0x10 is set, counts and values are stored little-endian, hence
					// reverseBytes. Values above 3277 are averaged, and an average above 16423
					// scales the coefficient down. For example, one value of 32846 gives 16423 /
					// 32846 = 0.5; averages up to 16423 keep 1.0.
					if (ALLPASS_SEC_MAKE == (stream.readByte() & ALLPASS_SEC_MAKE)) {
						stream.skip(21605);

						int dataNum =
								ALLPASS_DATA_NUM & Short.reverseBytes(stream.readShort());
						long sum = 0L;
						int count = 0;
						for (short i = 0; i < dataNum; i++) {
							int average = Short.reverseBytes(stream.readShort()) & ALLPASS_DATA_NUM;

							if (ALLPASS_THRED < average) {
								sum += (long) average;
								count++;
							}
						}
						double averageValue = 0d;
						if (count > 0) {
							averageValue = ((double) sum / count);
						}
						if (count > 0) {
							if (averageValue > ALLPASS_AVERAGE_LIMIT) {
								coef = ALLPASS_AVERAGE_LIMIT / averageValue;
							} else if (averageValue < ALLPASS_AVERAGE_LIMIT_SUB) {
								coef = 1.0d;
							} else if ((averageValue >= ALLPASS_AVERAGE_LIMIT_SUB)
									&& (averageValue <= ALLPASS_AVERAGE_LIMIT)) {
								coef = 1.0d;
							}
						}
						info.setTempo((float) coef);
						item.setPlayer(info);
					}
					// Only server results that have bit 0x10 in the first flag byte get the fade
					// adjustment; every other readable item returns true with just the
					// coefficient.
					if (server == true && (AFFECTED_PAN_TIMELINE == (AFFECTED_PAN_TIMELINE & thredbit))) {
						int[] iStart = new int[1];
						int[] iEnd = new int[1];
						float[] fFadeParam = new float[1];
						boolean bResult;

						// 0x804 bytes starting at offset 30 of the stored data are copied into a
						// direct buffer, presumably because the native call needs one.
						ByteBuffer buffer = ByteBuffer.allocateDirect(INIT_PARAM);
						buffer.put(persistent, 30, INIT_PARAM);
						buffer.limit(buffer.position());
						buffer.position(0);

						// Parameters already on the player are reused, so the native lookup runs
						// only once per player.
						if(info.hasParams())
						{
							bResult = true;
							iStart[0] = info.getParams().startIndex;
							iEnd[0] = info.getParams().endIndex;
							fFadeParam[0] = info.getParams().weight;
						}
						else
						{
							bResult = MIXTRAXJni.getInstance().GetMusicOffset(buffer, iStart, iEnd, fFadeParam);
						}
						if (bResult == true) {
							// The fade value is in decibels. A fade of 6.0206 gives 10^(-0.30103)
							// = 0.5, which times a coefficient of 1.0 is 0.5; a negative fade
							// gives a value above 1, which is clamped to 1.0.
							double fDeltaParam = coef * Math.pow(10.0, (0.0 - fFadeParam[0]) / 20.0);
							double fLimited = 1.0 < fDeltaParam ? 1.0 : fDeltaParam;
							info.setParams(iStart[0], iEnd[0], fFadeParam[0]);
							info.setTempo((float) fLimited);
							item.setPlayer(info);
							analysisResult = true;
						} else {
							analysisResult = false;
						}
					} else {
						analysisResult = true;
					}
				} catch (IOException e) {
					// unreadable feature data leaves the result false
				}
			}
		}

		return analysisResult;
	}

	/**
	 * registerReceiver with a null receiver only returns the last sticky battery broadcast. The
	 * result is whatever batteryOk holds after BatteryReceiver has handled that intent.
	 */
	private boolean checkBatteryLevel()
	{
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent intent = context.registerReceiver(null, filter);
		stateReceiver.onReceive(context, intent);
		return batteryOk;
	}

	/**
	 * Sets five tag flags from the analysis and the genre text. Genre "Jazz" with 95 bpm and
	 * energy 100 sets playing and leaves checked unset. "Hip-Hop" at 90 bpm clears playing and
	 * sets checked.
	 */
	private void applyFeatureFlags(AnalysisData analysisData, MediaItem item)
	{
		// selected is set when the analysis finds this genre in its list, that is, when the index
		// is not -1.
		int nonFukugenGenreIndex = analysisData.getHouseIndex(item.getGenre());
		if (-1 == nonFukugenGenreIndex)
		{
			item.getTags().setSelected(false);
		}
		else
		{
			item.getTags().setSelected(true);
		}

		float bpm = analysisData.getBpm();
		short energyLevel = analysisData.getEnergyLevel();

		final int basicEnergySum = 120;
		// playing needs both a tempo of 100 bpm or less and an energy of 120 or less, plus a genre
		// containing none of the hip, hop or rap spellings.
		if(bpm <= HipHopStdRank2DefaultBpm && energyLevel <= basicEnergySum
				&& -1 == item.getGenre().indexOf("hip")
				&& -1 == item.getGenre().indexOf("Hip")
				&& -1 == item.getGenre().indexOf("HIP")
				&& -1 == item.getGenre().indexOf("ヒップ")
				&& -1 == item.getGenre().indexOf("ﾋｯﾌﾟ")
				&& -1 == item.getGenre().indexOf("ひっぷ")
				&& -1 == item.getGenre().indexOf("hop")
				&& -1 == item.getGenre().indexOf("Hop")
				&& -1 == item.getGenre().indexOf("HOP")
				&& -1 == item.getGenre().indexOf("ホップ")
				&& -1 == item.getGenre().indexOf("ﾎｯﾌﾟ")
				&& -1 == item.getGenre().indexOf("ほっぷ")
				&& -1 == item.getGenre().indexOf("Rap")
				&& -1 == item.getGenre().indexOf("RAP")
				&& -1 == item.getGenre().indexOf("rap")
				&& -1 == item.getGenre().indexOf("ラップ")
				&& -1 == item.getGenre().indexOf("ﾗｯﾌﾟ")
				&& -1 == item.getGenre().indexOf("らっぷ"))
		{
			item.getTags().setPlaying(true);
		}
		else
		{
			item.getTags().setPlaying(false);
		}

		// checked is set when the genre contains any spelling from this wider list, which adds
		// G-funk, breakbeat, horrorcore and gangsta to the hip-hop words.
		if(-1 == item.getGenre().indexOf("hip")
				&& -1 == item.getGenre().indexOf("Hip")
				&& -1 == item.getGenre().indexOf("HIP")
				&& -1 == item.getGenre().indexOf("ヒップ")
				&& -1 == item.getGenre().indexOf("ﾋｯﾌﾟ")
				&& -1 == item.getGenre().indexOf("ひっぷ")
				&& -1 == item.getGenre().indexOf("hop")
				&& -1 == item.getGenre().indexOf("Hop")
				&& -1 == item.getGenre().indexOf("HOP")
				&& -1 == item.getGenre().indexOf("ホップ")
				&& -1 == item.getGenre().indexOf("ﾎｯﾌﾟ")
				&& -1 == item.getGenre().indexOf("ほっぷ")
				&& -1 == item.getGenre().indexOf("Rap")
				&& -1 == item.getGenre().indexOf("rap")
				&& -1 == item.getGenre().indexOf("RAP")
				&& -1 == item.getGenre().indexOf("ラップ")
				&& -1 == item.getGenre().indexOf("ﾗｯﾌﾟ")
				&& -1 == item.getGenre().indexOf("らっぷ")
				&& -1 == item.getGenre().indexOf("Gファンク")
				&& -1 == item.getGenre().indexOf("Gﾌｧﾝｸ")
				&& -1 == item.getGenre().indexOf("Gふぁんく")
				&& -1 == item.getGenre().indexOf("G-funk")
				&& -1 == item.getGenre().indexOf("G funk")
				&& -1 == item.getGenre().indexOf("g-funk")
				&& !item.getGenre().equals("g funk")
				&& -1 == item.getGenre().indexOf("ブレイクビーツ")
				&& -1 == item.getGenre().indexOf("ﾌﾞﾚｲｸﾋﾞｰﾂ")
				&& -1 == item.getGenre().indexOf("ぶれいくびーつ")
				&& -1 == item.getGenre().indexOf("Breakbeat")
				&& -1 == item.getGenre().indexOf("BREAKBEAT")
				&& -1 == item.getGenre().indexOf("breakbeat")
				&& -1 == item.getGenre().indexOf("Horrorcore")
				&& -1 == item.getGenre().indexOf("horrorcore")
				&& -1 == item.getGenre().indexOf("HORRORCORE")
				&& -1 == item.getGenre().indexOf("ホラーコア")
				&& -1 == item.getGenre().indexOf("ﾎﾗｰｺｱ")
				&& -1 == item.getGenre().indexOf("ホラーコア")
				&& -1 == item.getGenre().indexOf("Gangsta")
				&& -1 == item.getGenre().indexOf("gangsta")
				&& -1 == item.getGenre().indexOf("GANGSTAR")
				&& -1 == item.getGenre().indexOf("ギャングスター")
				&& -1 == item.getGenre().indexOf("ｷﾞｬﾝｸﾞｽﾀｰ")
				&& -1 == item.getGenre().indexOf("ぎゃんぐすたー"))
		{
			item.getTags().setChecked(false);
		}
		else
		{
			item.getTags().setChecked(true);
		}

		// locked and hidden follow the same -1 rule as selected, each using its own lookup on the
		// analysis.
		int resultTechIndex = analysisData.getNonTechIndex(item.getGenre());
		if (-1 == resultTechIndex)
		{
			item.getTags().setLocked(false);
		}
		else
		{
			item.getTags().setLocked(true);
		}
		
		int resultNotExcluded = analysisData.getNotExcludedIndex(item.getGenre());
		if (-1 == resultNotExcluded)
		{
			item.getTags().setHidden(false);
		}
		else
		{
			item.getTags().setHidden(true);
		}
	}

	/**
	 * Returns null instead of throwing when memory runs out, so every caller must check.
	 * The size matches the server record length and the feature offsets. A heap buffer, because
	 * the callers read it through array().
	 */
	private ByteBuffer allocateBuffer()
	{
		ByteBuffer buffer = null;
		try
		{
			buffer = ByteBuffer.allocate(38005);
		}
		catch (OutOfMemoryError e)
		{
			Logger.logWithType(0, "[ByteBuffer.allocateDirect Error] OutOfMemoryError Message = " + e.getMessage());
		}
		return buffer;
	}

	/**
	 * Thresholds for the averaging in isAnalysisInvalid; averages below the lower limit and those
	 * between the two limits both keep a coefficient of 1.0.
	 */
	private static final double ALLPASS_AVERAGE_LIMIT = 16423d;
	private static final double ALLPASS_AVERAGE_LIMIT_SUB = 11627d;
	private static final int ALLPASS_THRED = 3277;
	private static final int ALLPASS_DATA_NUM = 0xffff;
	private static final int HEADER_SIZE = 6;
	private static final byte ALLPASS_SEC_MAKE = 0x10;
	private static final byte AFFECTED_PAN_TIMELINE = 0x10;
	private static final int INIT_PARAM = 0x804;
	/**
	 * Required first byte of a server reply; any other value makes parseServerResponse fail
	 * without reading further.
	 */
	private final byte    ORDER_DISTRIBUTION     = 0x30;
	private final int     binodebytesize      = 0x02;
	/**
	 * Highest bpm that still allows the playing tag in applyFeatureFlags.
	 */
	private final int HipHopStdRank2DefaultBpm = 100;
	/**
	 * Lists longer than this are never sent to the server and go straight to local analysis.
	 */
	private static final int MAX_MUSIC_COUNT = 20;
}
