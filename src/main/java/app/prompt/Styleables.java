package app.prompt;

/**
 * Each array lists attribute ids for one styleable. Each index constant gives that attribute's
 * position in its array.
 */
public final class Styleables {

	/**
	 * The index constants under each array must match the positions of their ids in it. Reordering
	 * an array without updating them reads the wrong attribute.
	 */
	public static final int[] BasicAvatar = {2130903129, 2130903130,
            2130903131 };
	/**
	 * Index 0 of BasicAvatar gives the image, index 1 the letter and index 2 the URL.
	 */
	public static final int BasicAvatar_basicAvatarImage = 0;
	public static final int BasicAvatar_basicAvatarLetter = 1;
	public static final int BasicAvatar_basicAvatarUrl = 2;
	public static final int[] BasicBadge = {2130903118 };
	public static final int BasicBadge_badgeCount = 0;
	public static final int[] BasicButton = {2130903132, 2130903133,
            2130903134, 2130903135, 2130903136 };
	public static final int BasicButton_basicButtonFont = 0;
	public static final int BasicButton_basicButtonFontSize = 1;
	public static final int BasicButton_basicButtonRightIcon = 2;
	public static final int BasicButton_basicButtonText = 3;
	public static final int BasicButton_basicButtonType = 4;
	public static final int[] BasicInput = {2130903248, 2130903597,
            2130903598, 2130903714, 2130903715, 2130903920, 2130903925 };
	/**
	 * The seven BasicInput indices, from 0 to 6, follow the order of the ids in the array.
	 */
	public static final int BasicInput_clear = 0;
	public static final int BasicInput_inputHint = 1;
	public static final int BasicInput_inputType = 2;
	public static final int BasicInput_leftIcon = 3;
	public static final int BasicInput_length = 4;
	public static final int BasicInput_regex = 5;
	public static final int BasicInput_returnType = 6;

	public static final int[] CharCell = {2130903202 };
	public static final int CharCell_cellChar = 0;
	public static final int[] CharInput = {2130903205 };
	public static final int CharInput_charMax = 0;
	
	/**
	 * Empty arrays declare no attributes, so no index constants go with them.
	 */
	public static final int[] ContentCarouselView = { };
	public static final int[] ContentColumnView = { };
	public static final int[] ContentFeedView = {2130903339 };
	public static final int ContentFeedView_contentFeedHeader = 0;
	public static final int[] EmptyView = {2130903437, 2130903438,
            2130903439 };
	public static final int EmptyView_emptyBody = 0;
	public static final int EmptyView_emptyImage = 1;
	public static final int EmptyView_emptyTitle = 2;
	public static final int[] FeedActionButton = {2130903487, 2130903488 };
	public static final int FeedActionButton_feedActionCount = 0;
	public static final int FeedActionButton_feedActionIcon = 1;
	public static final int[] FeedItemActionsView = { };
	/**
	 * The FeedItemHeaderView indices from 0 to 3 follow the order of its four ids.
	 */
	public static final int[] FeedItemHeaderView = {2130903490, 2130903491,
            2130903492, 2130903493 };
	public static final int FeedItemHeaderView_feedHeaderAction = 0;
	public static final int FeedItemHeaderView_feedHeaderAvatar = 1;
	public static final int FeedItemHeaderView_feedHeaderInfo = 2;
	public static final int FeedItemHeaderView_feedHeaderTitle = 3;
	public static final int[] FeedView = {2130903489 };
	public static final int FeedView_feedHeader = 0;
	public static final int[] HeaderBar = {2130903547, 2130903548,
            2130903549 };
	public static final int HeaderBar_headerLeftIcon = 0;
	public static final int HeaderBar_headerRightIcon = 1;
	public static final int HeaderBar_headerTitle = 2;
	public static final int[] HeaderView = {2130903550, 2130903551,
            2130903552 };
	public static final int HeaderView_headerViewLeftIcon = 0;
	public static final int HeaderView_headerViewRightIcon = 1;
	public static final int HeaderView_headerViewTitle = 2;
	/**
	 * The NavBar indices from 0 to 4 match its five ids. Adding an id in the middle shifts every
	 * later index.
	 */
	public static final int[] NavBar = {2130903837, 2130903838, 2130903839,
            2130903840, 2130903841 };
	public static final int NavBar_navLeftIcon = 0;
	public static final int NavBar_navLeftText = 1;
	public static final int NavBar_navRightIcon = 2;
	public static final int NavBar_navRightText = 3;
	public static final int NavBar_navTitle = 4;
	public static final int[] NotificationsInfoView = { };
	public static final int[] OptionsView = {2130903860 };
	public static final int OptionsView_optionHeader = 0;
	public static final int[] ShimmerView = {2130903951 };
	public static final int ShimmerView_shimmerRow = 0;
	public static final int[] SourceCarouselCell = { };
	public static final int[] SourceCarouselView = { };
	public static final int[] SourceFeedHeaderView = {2130903992 };
	public static final int SourceFeedHeaderView_sourceFeedTitle = 0;
	public static final int[] TagButton = {2130903494 };
	public static final int TagButton_feedTagText = 0;
	public static final int[] TagCarouselView = { };
	public static final int[] TagLineView = {2130903721 };
	public static final int TagLineView_lineTagText = 0;
	public static final int[] TagListView = { };
	/**
	 * The TitleBar indices from 0 to 4 follow its array order: background, left, option, right,
	 * then title.
	 */
	public static final int[] TitleBar = {2130904161, 2130904162,
            2130904163, 2130904164, 2130904165 };
	public static final int TitleBar_titleBarBackground = 0;
	public static final int TitleBar_titleBarLeft = 1;
	public static final int TitleBar_titleBarOption = 2;
	public static final int TitleBar_titleBarRight = 3;
	public static final int TitleBar_titleBarTitle = 4;
	public static final int[] TopicFeedHeaderView = {2130904188 };
	public static final int TopicFeedHeaderView_topicFeedTitle = 0;
}
