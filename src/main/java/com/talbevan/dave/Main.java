/*
 * Runs one-time game startup on the first startApp call and later calls only reactivate the
 * current screen. It builds the engine, shows a loading screen, preloads images, and creates a
 * SaveData holder stored on the engine under "DaveManager". Each persisted record (settings, max
 * level, mode, purchase, high scores, saved game) is then read into that holder, or given a
 * default and in most cases saved. Any record store failure aborts startup with a
 * RuntimeException.
 */
package com.talbevan.dave;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStoreException;

import unnamed.GameApp;
import unnamed.GameTexts;
import unnamed.LoadingScreen;
import unnamed.ActivationCode;
import unnamed.GameplayScreen;
import unnamed.SoundPaths;
import unnamed.SaveData;
import unnamed.GameMidlet;
import unnamed.ScoreRow;
import unnamed.RecordStorage;
import unnamed.LevelPoints;

public final class Main extends MIDlet implements GameTexts, LevelPoints
{
	private GameApp engine;
	/**
	 * Guards the one-time initialisation, so a resumed MIDlet does not rebuild the engine or
	 * reload save data.
	 */
	private boolean firstStart = true;

	private static final String [] resourcePaths =
		{
			"/title.png",
			"/cursor.png",
			"/menubg.png",
			"/buttons.png",
			"/title_help.png",
			"/title_about.png",
			"/title_settings.png",
			"/menufg.png",
			"/msg_loading.png",
			"/title_highscores.png",
			"/arrows.png",
			"/loading.png",
			"/load_misc.png"
		};

	public Main()
	{
	}

	public final void startApp()
	{
		if (firstStart)
		{
			firstStart = false;

			engine = new GameMidlet( this );

			LoadingScreen screen = new LoadingScreen( engine );
			engine.setScreen( screen );

			engine.preloadImages( resourcePaths );

			SaveData manager = new SaveData();
			manager.midlet = engine;

			engine.setAttribute( "DaveManager", manager );

			try
			{
				RecordStorage store = manager.storage = engine.getStorage();
				byte [] buffer;

				// Settings hold one byte per flag in the order sound, vibration, light, and any
				// nonzero byte means enabled; without the record, saveSettings writes the current
				// values.
				if (store.contains( "settings" ))
				{
					buffer = manager.storage.get( "settings" );
					manager.soundEnabled = buffer[ 0 ] != 0;
					manager.vibrationEnabled = buffer[ 1 ] != 0;
					manager.lightEnabled = buffer[ 2 ] != 0;
				}
				else manager.saveSettings();

				if (store.contains( "maxlevel" ))
				{
					// Only the first byte of the record is used, so the stored level is a single
					// signed byte.
					manager.maxLevel = manager.storage.get( "maxlevel" )[ 0 ];
				}
				else manager.saveMaxLevel();

				if (store.contains( "mode" ))
				{
					buffer = manager.storage.get( "mode" );
					// Only a stored byte of 1 turns free mode off; any other value, or a missing
					// record, leaves free mode on.
					manager.freeMode = true;
					if (buffer[ 0 ] == 1) manager.freeMode = false;
				}
				else
				{
					manager.freeMode = true;
					manager.saveMode();
				}

				if (manager.freeMode)
				{
					try
					{
						// An exception from getProperty is ignored and leaves the token null,
						// which falls through to the stored or generated token.
						manager.purchaseToken = manager.midlet.getProperty( "RequestCode" );
					}
					catch (Exception e) {}

					if (manager.purchaseToken != null)
					{
						manager.purchased = true;
					}
					else
					{
						if (store.contains( "purchase" ))
						{
							buffer = manager.storage.get( "purchase" );

							// The purchase record is a boolean followed by a UTF string, in the
							// order savePurchase is expected to write them.
							ByteArrayInputStream byteStream = new ByteArrayInputStream( buffer );
							DataInputStream dataStream = new DataInputStream( byteStream );

							try
							{
								manager.purchased = dataStream.readBoolean();
								manager.purchaseToken = dataStream.readUTF();
								dataStream.close();
							}
							catch (IOException e)
							{
								// Rewrapping the stream error lets the single outer handler abort
								// startup for both kinds of failure.
								throw new RecordStoreException( e.getMessage() );
							}
						}
						else
						{
							manager.purchased = false;
							manager.purchaseToken = ActivationCode.generateRequestCode();
							manager.savePurchase();
						}
					}
				}

				if (store.contains( "highscores" ))
				{
					manager.loadHighScores();
				}
				else
				{
					// Without a stored table, five empty rows with blank names and zero scores are
					// used; they are not saved here.
					manager.highScores = new ScoreRow[ 5 ];

					manager.highScores[ 0 ] = new ScoreRow( manager.midlet, "", 0 );
					manager.highScores[ 1 ] = new ScoreRow( manager.midlet, "", 0 );
					manager.highScores[ 2 ] = new ScoreRow( manager.midlet, "", 0 );
					manager.highScores[ 3 ] = new ScoreRow( manager.midlet, "", 0 );
					manager.highScores[ 4 ] = new ScoreRow( manager.midlet, "", 0 );
				}

				if (store.contains( "game" ))
				{
					try
					{
						ByteArrayInputStream byteStream = new ByteArrayInputStream( manager.storage.get( "game" ) );
						DataInputStream dataStream = new DataInputStream( byteStream );

						// The saved game is three ints (level, score, lives), and GameplayScreen
						// reads the rest of the same stream, so this order must match the writer.
						manager.level = dataStream.readInt();
						manager.score = dataStream.readInt();
						manager.lives = dataStream.readInt();
						manager.session = new GameplayScreen( manager.midlet, dataStream );
						dataStream.close();
					}
					catch (IOException e)
					{
						throw new RecordStoreException( e.getMessage() );
					}
				}
			}
			catch (RecordStoreException e)
			{
				e.printStackTrace();
				throw new RuntimeException( e.getMessage() );
			}

			engine.loadSounds( SoundPaths.SOUND_FILES );
			screen.show();
			engine.lightOn();
		}
		else engine.getScreen().activate();
	}

	/**
	 * Delegates shutdown to the engine; a state change exception is only printed, so destroyApp
	 * never refuses to end.
	 */
	public final void destroyApp( boolean unconditional )
	{
		try
		{
			engine.pauseApp();
		}
		catch (MIDletStateChangeException e)
		{
			e.printStackTrace();
		}
	}

	public final void pauseApp() {}
}
