package unnamed;

/**
 * Static string tables for in-game menu labels.
 */
public class UiLabels
{

  /** Option labels (on/off pairs) for the music toggle. */
  public static final String[] optionLabels =
  {
    "\u97f3\u4e50\u5f00", "\u97f3\u4e50\u5173"  // 音乐开 / 音乐关
  };

  /** Binary choice labels (是/否). */
  public static final String[] choiceLabels =
  {
      "\u662f",  // 是
      "\u5426"   // 否
   };
}
