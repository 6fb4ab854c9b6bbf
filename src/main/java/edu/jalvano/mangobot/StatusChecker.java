/*
 * A timer task that probes up to four realms by opening TCP connections. It records each realm's
 * online flag and the time that flag last changed, and rewrites the status channel's topic only
 * when some flag changed. getUptime reads the same flags and timestamps, so its answer is the time
 * since the realm's last switch to online, as seen by the latest run.
 */
package edu.jalvano.mangobot;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.TimerTask;

/**
 * Class for the StatusChecker task. Periodically checks for a true status in each realm and sets the status channel's topic accordingly
 */
public class StatusChecker extends TimerTask {
	
	private MangoBot bot;
	private Config cfg;
	
	private boolean r1Online = false;
	private boolean r2Online = false;
	private boolean r3Online = false;
	private boolean r4Online = false;
	private long r1Update = 0;
	private long r2Update = 0;
	private long r3Update = 0;
	private long r4Update = 0;
	
	public StatusChecker (Config config, MangoBot bot) {
		this.bot = bot;
		this.cfg = config;
	}
	
	/**
	 * Tries to open a socket to the realm (name, address, port, timeout, attempts)
	 */
	public boolean check (String[] realm) {
		// A realm that is not configured counts as offline. The array holds the name, address,
		// port, connect timeout in milliseconds and attempt count, so an attempt count of "3"
		// gives up to three tries.
		if (realm == null) {
			return false;
		}
		for (int n = 0; n < Integer.parseInt(realm[4]); n++) {
			try {
				Socket sock = new Socket();
				sock.connect(new InetSocketAddress(realm[1], Integer.parseInt(realm[2])), Integer.parseInt(realm[3]));
				if (sock.isConnected()) {
					sock.close();
					return true;
				}
			} catch (Exception e) {
				// A failed connect, including a timeout or an unparsable port or timeout, just
				// moves on to the next attempt.
				continue;
			}
		}
		return false;
	}
	
	public boolean updateServerStatus (boolean r1Stat, boolean r2Stat, boolean r3Stat, boolean r4Stat) {
		// Returns true if any of the four flags differs from the stored one, and only the realms
		// that changed get a new timestamp. Flags start false, so a first run with every realm
		// offline changes nothing and leaves the topic alone.
		boolean result = false;
		if (r1Stat != this.r1Online) {
			this.r1Online = r1Stat;
			this.r1Update = System.currentTimeMillis();
			result = true;
		}
		if (r2Stat != this.r2Online) {
			this.r2Online = r2Stat;
			this.r2Update = System.currentTimeMillis();
			result = true;
		}
		if (r3Stat != this.r3Online) {
			this.r3Online = r3Stat;
			this.r3Update = System.currentTimeMillis();
			result = true;
		}
		if (r4Stat != this.r4Online) {
			this.r4Online = r4Stat;
			this.r4Update = System.currentTimeMillis();
			result = true;
		}
		return result;
	}
	
	@Override
	public void run () {
		boolean r1Stat = this.check(cfg.realm1);
		boolean r2Stat = this.check(cfg.realm2);
		boolean r3Stat = this.check(cfg.realm3);
		boolean r4Stat = this.check(cfg.realm4);
		if (updateServerStatus(r1Stat, r2Stat, r3Stat, r4Stat)) {
			if (!cfg.disableTopicChange) {
				bot.setTopic(cfg.statusChannel, cfg.getTopicText(r1Stat, r2Stat, r3Stat, r4Stat));
			}
		}
	}
	
	public String getUptime (String rName) {
		// Names are matched case-insensitively in order from realm1 to realm4, so the first
		// configured realm with that name wins.
		if (cfg.realm1 != null && cfg.realm1[0].equalsIgnoreCase(rName)) {
			if (this.r1Online) {
				return Localization.format("Command.uptime.msg", cfg.realm1[0], this.formatUptime(this.r1Update));
			} else {
				return Localization.format("Command.uptime.offline", cfg.realm1[0]);
			}
		} else if (cfg.realm2 != null && cfg.realm2[0].equalsIgnoreCase(rName)) {
			if (this.r2Online) {
				return Localization.format("Command.uptime.msg", cfg.realm2[0], this.formatUptime(this.r2Update));
			} else {
				return Localization.format("Command.uptime.offline", cfg.realm2[0]);
			}
		} else if (cfg.realm3 != null && cfg.realm3[0].equalsIgnoreCase(rName)) {
			if (this.r3Online) {
				return Localization.format("Command.uptime.msg", cfg.realm3[0], this.formatUptime(this.r3Update));
			} else {
				return Localization.format("Command.uptime.offline", cfg.realm3[0]);
			}
		} else if (cfg.realm4 != null && cfg.realm4[0].equalsIgnoreCase(rName)) {
			if (this.r4Online) {
				return Localization.format("Command.uptime.msg", cfg.realm4[0], this.formatUptime(this.r4Update));
			} else {
				return Localization.format("Command.uptime.offline", cfg.realm4[0]);
			}
		} else {
			return Localization.format("Command.uptime.notfound", rName);
		}
	}
	
	private String formatUptime (long time) {
		long diff = System.currentTimeMillis() - time;
		// For example, a diff of 3,723,000 ms gives 1 h; the 123,000 ms left gives 2 m, and the
		// remaining 3,000 ms gives 3 s, for "1h 2m 3s". The long literals keep hrs times 3,600,000
		// from overflowing int.
		int hrs = (int) (diff / (1000*60*60));
		int mins = (int) ((diff-(hrs*1000L*60*60))/(1000*60));
		int secs = (int) ((diff-(hrs*1000L*60*60)-(mins*1000L*60))/1000);
		return hrs + "h " + mins + "m " + secs + "s";
	}
}
