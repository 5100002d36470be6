package unnamed;

/**
 * One topic of the help text (MivoTroUtil.HELP_TOPICS): an English and a Tagalog title with the
 * steps in each language. A step may be "label::text"; one starting with "~" is a plain paragraph.
 */
public final class HelpTopic {
    public final String titleEnglish;
    public final String titleTagalog;
    public final String[] stepsEnglish;
    public final String[] stepsTagalog;

    public HelpTopic(String titleEnglish, String titleTagalog, String[] stepsEnglish, String[] stepsTagalog) {
        this.titleEnglish = titleEnglish;
        this.titleTagalog = titleTagalog;
        this.stepsEnglish = stepsEnglish;
        this.stepsTagalog = stepsTagalog;
    }
}
