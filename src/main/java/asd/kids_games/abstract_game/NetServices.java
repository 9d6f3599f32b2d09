/*
 * Talks to a game server over short-lived TCP sockets, one per request, each opened in a task
 * handed to ActivityAbstract.runIt. Every request is a single line made of a key, pipe-separated
 * fields and a fixed end marker, and the reply is one line that must contain the same marker.
 * GameRatesDownloader sends the device id, login, package name and summed level scores, then
 * builds a leaderboard into a ScrollView on the UI thread. LoginChecker sends a name and records
 * in Storage whether it is taken and that the server replied. getDeviceID supplies both requests
 * with a device id kept in Storage.
 */
package asd.kids_games.abstract_game;

import android.graphics.Color;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import asd.kids_games.abstract_game.menu.ReliefTextView;
import asd.kids_games.abstract_game.util.Storage;
import asd.kids_games.abstract_game.util.UtilMetods;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class NetServices {
	/**
	 * Used unless Storage holds a "server_address" value, which the constructor reads once.
	 */
	private String serverAddress = "203.0.113.10";
	private int serverPort = 36486;


	LoginChecker loginChecker;
	GameRatesDownloader gameRatesDownloader;

    NetServices(){
        // The "server_address" setting points the client at another host.
        String address = Storage.getString("server_address", ActivityAbstract.getActivity());
        if (address != null)
            serverAddress = address;
    }


	/**
	 * Closing the previous socket makes its pending readLine fail, leaving line null. A reply that
	 * still arrives fills the scroll view only while its downloader is the latest one.
	 */
	public void getGameRates(ScrollView scrollView) {
		if(gameRatesDownloader!=null)
			gameRatesDownloader.closeSocket();
		// Each call replaces this field, and fillLayout compares against it to drop results from
		// older downloaders.
		gameRatesDownloader = new GameRatesDownloader(scrollView);
	}

	class GameRatesDownloader{

		private BufferedReader reader;
		private PrintWriter writer;
		private Socket socket;

		private ScrollView scrollView;

		/**
		 * Medal icons for the first three rows, indexed by row position.
		 */
		int[] rateIcons = new int[]{R.drawable.gold, R.drawable.silver, R.drawable.bronze};

		public GameRatesDownloader(final ScrollView scrollView) {
			this.scrollView = scrollView;
			// Connecting, sending and reading all happen in this background task; any Exception or
			// Error is reported to analytics instead of propagating.
			ActivityAbstract.runIt(new Runnable() {
				@Override
				public void run() {
					try {
						Log.i("Network_Log", "GameRatesDawnloader started");
						connect();
						// connect leaves reader and writer null when the socket cannot be opened,
						// so nothing is sent.
						if (reader == null || writer == null)
							return;
						Log.i("Network_Log", "GameRatesDawnloader Socket connection created");
						sendRequest();
						Log.i("Network_Log", "GameRatesDawnloader sendRequest");
						readRates();
						Log.i("Network_Log", "GameRatesDawnloader ends");
					}catch (Exception|Error t){
						ActivityAbstract.getMyAnalitics().sendError(t, "Exception in GameRatesDawnloader run");
					}
					closeSocket();
				}
			});
		}

		private void closeSocket() {
			try {
				if (socket != null)
					socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		private void readRates() {
			String line = null;

			if (reader == null)
				return;
			try {
				line = reader.readLine();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// A line without the end marker, or a null line from a closed or failed socket, leaves
			// the scroll view unchanged.
			if (line != null && line.contains("|?!|!|!?|")) {
				// Drops the leading key up to the first pipe.
				line = line.substring(line.indexOf("|") + "|".length());
				List<LevelRate> levelRates = new ArrayList<>(11);
				// Consumes number, name and score triples. For "1|bob|50|?!|!|!?|", the first pass
				// adds place 1, bob, 50. On the next pass the marker's pieces are read as number
				// and score, parseInt throws and the loop breaks, so the marker itself ends
				// parsing.
				while (line.contains("|")) {
					String number = line.substring(0, line.indexOf("|"));
					line = line.substring(line.indexOf("|") + "|".length());
					if (line.contains("|")) {
						String name = line.substring(0, line.indexOf("|"));
						line = line.substring(line.indexOf("|") + "|".length());

						if (line.contains("|")) {
							String score = line.substring(0, line.indexOf("|"));
							line = line.substring(line.indexOf("|") + "|".length());


							try {
								levelRates.add(new LevelRate(Integer.parseInt(number), Integer.parseInt(score), name));
							} catch (Exception ignored) {
								break;
							}
						} else break;
					} else break;
				}

				fillLayout(levelRates);
			}
		}

		private void fillLayout(final List<LevelRate> levelRates) {
			if (levelRates != null) {
				// Row geometry comes from the scroll view's declared width. With 700 pixels, rows
				// are 100 high, the name cell is 500 wide from a left margin of 100, and the score
				// cell starts at 600.
				int rowW = scrollView.getLayoutParams().width;
				int rowH = rowW / 7;


				final LinearLayout linearLayout = new LinearLayout(ActivityAbstract.getActivity());
				linearLayout.setOrientation(LinearLayout.VERTICAL);

				FrameLayout[] frameLayouts = new FrameLayout[levelRates.size()];

				for (int i = 0; i < levelRates.size(); i++) {

					int color;
					// the last row is the current player's own rate
					if (i == levelRates.size() - 1)
						color = Color.GREEN;
					else
						color = Color.WHITE;


					Log.i("fillLinearLayout", "levelRates.get(i).name=" + levelRates.get(i).name + " getLogin()=" + ActivityAbstract.getLogin());
					frameLayouts[i] = new FrameLayout(ActivityAbstract.getActivity());
					frameLayouts[i].setBackgroundResource(R.drawable.strings_fon);

					// Rows 0 to 2 get the gold, silver and bronze drawables scaled to a square
					// cell; later rows show their place number.
					if (i < 3) {
						ImageView image = new ImageView(ActivityAbstract.getActivity());
						image.setImageBitmap(UtilMetods.getBitmap(ActivityAbstract.getActivity(), rateIcons[i], rowH, rowH, 0));
						frameLayouts[i].addView(image, rowH, rowH);
					} else {
						ReliefTextView number = new ReliefTextView(ActivityAbstract.getActivity());
						number.setText("" + levelRates.get(i).place);
						number.setTextColor(color);
						number.setGravity(Gravity.CENTER);
						frameLayouts[i].addView(number, rowH, rowH);
					}

					ReliefTextView nameView = new ReliefTextView(ActivityAbstract.getActivity());
					String name = levelRates.get(i).name;
					// Names under two characters are shown as a placeholder. Longer names are cut
					// when over ten characters, and shorter ones are padded with spaces to ten.
					if (name.length() < 2) name = "    You   ";
					if (name.length() > 10) name = name.substring(0, 9);
					else while (name.length() < 10) name += " ";
					nameView.setText(name);
					nameView.setTextColor(color);
					nameView.setGravity(Gravity.CENTER);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rowW - 2 * rowH, rowH);
					params.leftMargin = rowH;
					params.gravity = Gravity.TOP | Gravity.LEFT;
					frameLayouts[i].addView(nameView, params);

					ReliefTextView score = new ReliefTextView(ActivityAbstract.getActivity());
					score.setText("" + levelRates.get(i).score);
					score.setTextColor(color);
					score.setGravity(Gravity.CENTER);
					params = new FrameLayout.LayoutParams(rowH, rowH);
					params.leftMargin = rowW - rowH;
					params.gravity = Gravity.TOP | Gravity.LEFT;
					frameLayouts[i].addView(score, params);

				}
				for (FrameLayout frameLayout : frameLayouts)
					linearLayout.addView(frameLayout, rowW, rowH);

				// The views are built on the background thread and attached to the scroll view
				// only here, on the UI thread.
				ActivityAbstract.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A newer getGameRates call has replaced this downloader, so these results
						// are discarded.
						if (gameRatesDownloader != GameRatesDownloader.this)
							return;
						scrollView.removeAllViews();
						scrollView.addView(linearLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					}
				});
			}
		}

		private void sendRequest(){
			// The request reads game_rate|deviceId|login|packageName|totalScore, followed by the
			// end marker.
			sendMessage("game_rate",
					getDeviceID()
							+ "|" + ActivityAbstract.getLogin()
							+ "|" + ActivityAbstract.getActivity().getPackageName()
							+ "|" + computeTotalScore());
		}

		private int loadLevelScore(int level){
			return Storage.getInt("level_" + level, ActivityAbstract.getActivity());
		}

		private int computeTotalScore(){
			int score=0;
			// Sums the scores stored under level_0 up to level_(n-1), where n is the stored
			// "level" count; with a count of 0 the total is 0.
			for (int i = 0; i < getLevelCount(); i++)
				score+=loadLevelScore(i);
			return score;
		}

		private int getLevelCount(){
			return Storage.getInt("level", ActivityAbstract.getActivity());
		}

		private void connect() {
			try {
				// 1. creating a socket to connect to the server
				socket = new Socket(InetAddress.getByName(serverAddress), serverPort);

				// 2. create a data input and output streams on the socket
				reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				// Auto-flush makes each println reach the server without an explicit flush.
				writer = new PrintWriter(socket.getOutputStream(), true);

			} catch (IOException e) {
				Log.e("Network_Log", "Can't create connection");
			}
		}

		private void sendMessage(String key, String message) {
			if (writer != null)
				writer.println(key + "|" + message + "|?!|!|!?|");
		}

		class LevelRate{
            int place, score;
            String name;

            public LevelRate(int place, int score, String name){
                this.place = place;
                this.score = score;
                this.name = name;
            }
        }

	}
    public void checkName(String name){
        // Each call starts a new check; an earlier check is not closed and runs on to its end.
        loginChecker = new LoginChecker(name);
    }
    public String getDeviceID() {
        String id = Storage.getString("device_id", ActivityAbstract.getActivity());
        // Once saved, the stored id wins, so the value stays the same across calls and launches.
        if (id == null) {
            id = Settings.Secure.getString(ActivityAbstract.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
            // When ANDROID_ID is missing or shorter than seven characters, two random numbers
            // below 100000000 are joined as text; for example, 12345678 and 907 give 12345678907.
            if (id == null || id.length() < 7)
                id = "" + (int) (Math.random() * 100000000) + (int) (Math.random() * 100000000);
            Storage.setString("device_id", ActivityAbstract.getActivity(), id);
        }
        return id;
    }


    class LoginChecker {
        private BufferedReader reader;
        private PrintWriter writer;
        private Socket socket;
        private String name;

        public LoginChecker(final String name) {
            this.name = name;
            ActivityAbstract.runIt(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.i("Network_Log", "LoginChecker started");
                        connect();
                        if (reader != null && writer != null) {
                            Log.i("Network_Log", "LoginChecker Socket connection created");
                            sendCheckName();
                            Log.i("Network_Log", "LoginChecker sendRequest");
                            readAnswer();
                            Log.i("Network_Log", "LoginChecker ends");
                        }
                    } catch (Exception|Error e) {
                        ActivityAbstract.getMyAnalitics().sendError(e, "Exception in LoginChecker run");
                    }
                    closeSocket();
                }
            });
        }

        private void closeSocket() {
            try {
                if (socket != null)
                    socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private void readAnswer() {
            String line = null;
            try {
                line = reader.readLine();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (line != null && line.contains("|?!|!|!?|")) {
                line = line.substring(line.indexOf("|") + "|".length());
                // After the key is dropped, a reply whose first character is 0 marks the name as
                // busy; any other first character marks it free.
                boolean isBusy = line.substring(0, 1).equalsIgnoreCase("0");
                // Stored per name, so later reads of login_ plus the same name return the last
                // answer.
                Storage.setBoolean("login_"+name, ActivityAbstract.getActivity(), isBusy);
                Log.i("getAnswer","isBusy="+isBusy+"    message="+line);
                // Set only when a reply with the marker arrives; a failed connection leaves the
                // flag as it was.
                Storage.setBoolean("server_online", ActivityAbstract.getActivity(), true);
            }
        }

        private void sendCheckName(){
            Log.i("Network_Log", "check name:"+name);
            // The request reads check_name|name|packageName|deviceId, followed by the end marker.
            sendMessage("check_name", name + "|" + ActivityAbstract.getActivity().getPackageName()
                    + "|" + getDeviceID());
        }

        private void connect() {
            try {
                // 1. creating a socket to connect to the server
                socket = new Socket(InetAddress.getByName(serverAddress), serverPort);
                // 2. create a data input and output streams on the socket
                reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                writer = new PrintWriter(socket.getOutputStream(), true);

            } catch (IOException e) {
                Log.e("Network_Log", "Can't create connection");
            }
        }

        private void sendMessage(String key, String message) {
            if (writer != null)
                writer.println(key + "|" + message + "|?!|!|!?|");
        }

    }
}
