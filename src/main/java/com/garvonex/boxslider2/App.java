/*
 * Keeps the player's saved progress for the whole app in one SharedPreferences file and loads
 * level and hint text for the chosen group from raw resources. loadData reads the flags, per-group
 * level scores and hint locks, fills in defaults, recomputes star totals, opens groups whose
 * thresholds are met and writes everything back through saveData. Most mutators call loadData
 * first, change one field and then saveData, so the stored state always wins over what is in
 * memory. setGroup must run before isHintLocked, getLvl or getHint, because it fills
 * currentHintLock, currentLevels and currentHints.
 */
package com.garvonex.boxslider2;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

public class App extends Application {
  /**
   * Points at the hintLock array of the group picked by setGroup; an entry of "1" means that
   * level's hint is still locked.
   */
  public String[] currentHintLock;
  /**
   * Besides the in-memory state, unlockGroups, unlockLevels and unlockAll decide the defaults
   * loadData uses for groups, levels and hints that are not yet stored.
   */
  boolean built = false, showAds = true, unlockAll = false,
    unlockGroups = false, unlockLevels = false, loaded = false;

  public static final String PREFS_NAME = "MyLevelsFile";
  public ArrayList<String[]> levelStatus = new ArrayList<String[]>();
  public ArrayList<String[]> hintLock = new ArrayList<String[]>();
  public ArrayList<Integer> groupScores = new ArrayList<Integer>();
  /**
   * Total stars needed to open group i, indexed like groupNames; with 30 stars, groups 0, 1 and 2
   * (thresholds 0, 10, 25) are opened.
   */
  public int[] starsNeeded = { 0, 10, 25, 45, 70, 120, 170, 230, 300, 400, 500 };
  public String[] groupStatus; /* un/locked */
  public String[] groupNames = { "Building Blocks", "Seeing Stars", "Bombs Away!",
      "Finger Painting", "Teleportation", "Not Easy", "Moving Up", "Mediocre",
      "A Little Tricky", "This is HARD!", "Masters Only" };

  public int totalStars, hintsAvailable;
  public int[] levels = { R.raw.group1, R.raw.group2, R.raw.group3, R.raw.group4,
      R.raw.group5, R.raw.medium1, R.raw.medium2, R.raw.medium3, R.raw.medium4,
      R.raw.hard1, R.raw.hard2 };
  public int[] hints = { R.raw.hint1, R.raw.hint2, R.raw.hint3, R.raw.hint4,
      R.raw.hint5, R.raw.mediumhint1, R.raw.mediumhint2, R.raw.mediumhint3,
      R.raw.mediumhint4, R.raw.hardhint1, R.raw.hardhint2 };

  /**
   * Only EASY_COUNT is read: groups below it hold 10 levels and later groups hold 25.
   */
  public static final int EASY_COUNT = 5, MEDIUM_COUNT = 9, HARD_COUNT = 13;

  public ArrayList<String> currentLevels = new ArrayList<String>();
  public ArrayList<String> currentHints = new ArrayList<String>();

  public void loadData() {
    SharedPreferences settings = this.getSharedPreferences(PREFS_NAME,
        Context.MODE_PRIVATE);

    showAds = settings.getBoolean("showAds", true);
    unlockAll = settings.getBoolean("unlockAll", false);
    unlockGroups = settings.getBoolean("unlockGroups", false);
    unlockLevels = settings.getBoolean("unlockLevels", false);
    hintsAvailable = settings.getInt("hintsAvailable", 3);

    // The stored default has five entries with only the first group open; the loop below pads it
    // to one entry per group name.
    groupStatus = settings.getString("groupStatus", "1,0,0,0,0").split(",");

    /* if new groups have been added */
    while (groupStatus.length < groupNames.length) {
      if (unlockGroups)
        groupStatus = (getStr(groupStatus) + ",1").split(",");
      else
        groupStatus = (getStr(groupStatus) + ",0").split(",");
    }

    levelStatus.clear();

    for (int i = 0; i < groupNames.length; i++) {
      String default_string = "0";

      // For an easy group the default is "0" followed by nine more entries, "-1" each unless
      // unlockLevels, so only the first level starts playable. A negative entry is skipped when
      // stars are summed and is what unlockLevels resets to "0".
      for (int x = 1; x < getLevelsInGroup(i); x++)
        if (unlockLevels)
          default_string += ",0";
        else
          default_string += ",-1";

      levelStatus.add(settings.getString("level" + i, default_string).split(","));
    }

    hintLock.clear();

    for (int i = 0; i < groupNames.length; i++) {
      String default_string;
      if (unlockAll)
        default_string = "0";
      else
        default_string = "1";

      // Every hint defaults to "1" (locked), or "0" for all of them once unlockAll is set.
      for (int x = 1; x < getLevelsInGroup(i); x++)
        if (unlockAll)
          default_string += ",0";
        else
          default_string += ",1";

      hintLock.add(settings.getString("hint" + i, default_string).split(","));
    }
    // currentHintLock follows the reloaded arrays, so isHintLocked reads what is stored.
    if (currentGroup > -1 && currentHintLock != null)
      currentHintLock = hintLock.get(currentGroup);

    groupScores.clear();
    int tmp = 0;
    totalStars = 0;
    // Each group's score is the sum of its non-negative entries: "3,2,-1" gives 5. totalStars is
    // the sum over all groups.
    for (int x = 0; x < levelStatus.size(); x++) {
      for (int y = 0; y < levelStatus.get(x).length; y++)
        if (Integer.parseInt(levelStatus.get(x)[y]) > -1)
          tmp += Integer.parseInt(levelStatus.get(x)[y]);
      groupScores.add(tmp);
      totalStars += tmp;
      tmp = 0;
    }

    // Groups are only ever opened here, never closed, so purchases through unlockGroups stay in
    // effect.
    for (int i = 0; i < groupStatus.length; i++)
      if (totalStars >= starsNeeded[i])
        groupStatus[i] = "1";

    // loaded is set before saving so that saveData does not call loadData again and start a loop.
    loaded = true;
    saveData();
  }

  private int getLevelsInGroup(int i) {
    if (i < EASY_COUNT)
      return 10;
    else
      return 25;
  }

  public void saveData() {
    // Saving before the first load would write empty lists, so the stored data is read in first.
    if (!loaded)
      loadData();
    SharedPreferences settings = this.getSharedPreferences(PREFS_NAME,
        Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putString("groupStatus", getStr(groupStatus));

    editor.putInt("hintsAvailable", hintsAvailable);
    editor.putBoolean("showAds", showAds);
    editor.putBoolean("unlockAll", unlockAll);
    editor.putBoolean("unlockGroups", unlockGroups);
    editor.putBoolean("unlockLevels", unlockLevels);

    for (int i = 0; i < levelStatus.size(); i++) {
      editor.putString("level" + i, getStr(levelStatus.get(i)));
      editor.putString("hint" + i, getStr(hintLock.get(i)));
    }

    editor.commit();
  }

  /**
   * Joins with commas, the inverse of the split calls in loadData; ["3","-1"] becomes "3,-1".
   * Callers pass non-empty arrays.
   */
  private String getStr(String[] t) {
    String s = "";
    for (int i = 0; i < t.length; i++)
      s += ("," + t[i]);

    return s.substring(1);
  }

  /**
   * Creates the looping background player only once; playBG and stopBG do nothing until this has
   * run.
   */
  public void build(Context c) {
    if (!built) {
      bgMusicPlayer = MediaPlayer.create(c, R.raw.loopy2);
      bgMusicPlayer.setLooping(true);
      bgMusicPlayer.setVolume(0.25f, 0.25f);
      built = true;
    }

  }

  private MediaPlayer bgMusicPlayer;

  public void playBG() {
    if (built)
      bgMusicPlayer.start();
  }

  public void stopBG() {
    // pause rather than stop keeps the player ready, so a later playBG resumes it.
    if (built)
      bgMusicPlayer.pause();
  }

  int currentGroup;

  public String getLvl(int i) {
    return currentLevels.get(i);
  }

  public String getHint(int i) {
    return currentHints.get(i);
  }

  public String[] getLevel(int group) {
    return levelStatus.get(group);
  }

  public int getGroupScore(int group) {
    return groupScores.get(group);
  }

  public void setGroup(int group) {
    currentGroup = group;
    // Only a non-negative group has a stored hintLock row; special groups keep the previous
    // currentHintLock.
    if (currentGroup > -1)
      currentHintLock = hintLock.get(group);

    currentLevels.clear();
    currentHints.clear();
    int l, h;
    if (currentGroup >= 0) {
      l = levels[currentGroup];
      h = hints[currentGroup];
    } else {
      // Negative groups choose built-in sets: -10 loads the bs/bsh pair, and any other negative
      // value loads the tutorial pair.
      if (currentGroup == -10) {
        l = R.raw.bs;
        h = R.raw.bsh;
      } else {
        l = R.raw.tut;
        h = R.raw.tuthint;
      }
    }
    InputStream ips = getResources().openRawResource(l);
    InputStream ipsh = getResources().openRawResource(h);

    BufferedReader br = new BufferedReader(new InputStreamReader(ips));
    BufferedReader bh = new BufferedReader(new InputStreamReader(ipsh));

    String s, t;
    try {
      // The level and hint files are read in step and stop at whichever ends first, so line i of
      // one always pairs with line i of the other and both lists have equal length.
      while ((s = br.readLine()) != null && (t = bh.readLine()) != null) {
        currentLevels.add(s);
        currentHints.add(t);
      }
      br.close();
      bh.close();
    } catch (IOException e) {
      e.printStackTrace();
    }

    Log.e("COUNT", currentGroup + " = " + getLevelCount());
  }

  public int getLevelCount() {
    return currentLevels.size();
  }

  public int getGroupMax(int group) {
    // Three stars per level: 30 for an easy group, 75 for a later one.
    return getLevelsInGroup(group) * 3;
  }

  public int getGroupCount() {
    return levelStatus.size();
  }

  public String getGroupName(int group) {
    return groupNames[group];
  }

  public boolean isHintLocked(int lvl) {
    // Reloads first, and loadData re-points currentHintLock at the fresh array, so the answer
    // reflects what is stored.
    loadData();
    return currentHintLock[lvl].compareTo("1") == 0;
  }

  public boolean unlockHint(int lvl) {
    loadData();
    boolean result = false;
    // A hint is opened only if it is still locked and a hint is left; opening it costs one (3
    // becomes 2). Otherwise the result is false and nothing changes.
    if (hintLock.get(currentGroup)[lvl].compareTo("1") == 0) {
      if (hintsAvailable > 0) {
        hintLock.get(currentGroup)[lvl] = "0";
        hintsAvailable--;
        result = true;
      }
    }
    saveData();
    return result;
  }

  public void addHints(int i) {
    if (i > 0) {
      loadData();
      hintsAvailable += i;
      saveData();
    }
  }

  public int getAvailableHints() {
    return hintsAvailable;
  }

  public void removeAds() {
    loadData();
    showAds = false;
    saveData();
  }

  public void unlockLevels() {
    loadData();
    unlockLevels = true;
    for (int x = 0; x < levelStatus.size(); x++) {
      String[] tmp = levelStatus.get(x);
      for (int y = 0; y < tmp.length; y++)
        if (Integer.parseInt(tmp[y]) < 0)
          tmp[y] = "0";
    }
    saveData();
  }

  public void unlockGroups() {
    loadData();
    unlockGroups = true;
    Arrays.fill(groupStatus, "1");
    saveData();
  }

  public void enableAllHints() {
    loadData();
    unlockAll = true;
    for (int x = 0; x < hintLock.size(); x++)
      Arrays.fill(hintLock.get(x), "0");
    saveData();
  }

  @Override
  public void onCreate() {
    super.onCreate();
    loadData();
  }

}
