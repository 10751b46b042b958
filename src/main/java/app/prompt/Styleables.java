/*
 * Pairs each custom view's attribute array with int constants that give each attribute's position
 * in that array. A view's styled attributes can then be read by index. Most arrays are the
 * generated R.styleable arrays. Views that declare no attributes get an empty array here and no
 * index constants.
 */
package app.prompt;

import ng.catchup.android.R;

/**
 * Holds only static constants and has no behaviour.
 */
public final class Styleables {

	/**
	 * The index constants are written as literals, not taken from R.styleable. Each one is correct
	 * only while the matching generated array keeps its attributes in this order. Within every
	 * group here the names run alphabetically from 0.
	 */
	public static final int[] BasicAvatar = R.styleable.BasicAvatar;
	/**
	 * Index 0 is the first entry of BasicAvatar, so basicAvatarUrl at 2 is its third and last
	 * entry.
	 */
	public static final int BasicAvatar_basicAvatarImage = 0;
	public static final int BasicAvatar_basicAvatarLetter = 1;
	public static final int BasicAvatar_basicAvatarUrl = 2;
	public static final int[] BasicBadge = R.styleable.BasicBadge;
	public static final int BasicBadge_badgeCount = 0;
	/**
	 * BasicButton has five constants, 0 to 4. basicButtonType at 4 is the fifth and final entry.
	 */
	public static final int[] BasicButton = R.styleable.BasicButton;
	public static final int BasicButton_basicButtonFont = 0;
	public static final int BasicButton_basicButtonFontSize = 1;
	public static final int BasicButton_basicButtonRightIcon = 2;
	public static final int BasicButton_basicButtonText = 3;
	public static final int BasicButton_basicButtonType = 4;
	/**
	 * BasicInput has the most attributes here: seven, indexed 0 through 6. returnType at 6 is the
	 * last one.
	 */
	public static final int[] BasicInput = R.styleable.BasicInput;
	public static final int BasicInput_clear = 0;
	public static final int BasicInput_inputHint = 1;
	public static final int BasicInput_inputType = 2;
	public static final int BasicInput_leftIcon = 3;
	public static final int BasicInput_length = 4;
	public static final int BasicInput_regex = 5;
	public static final int BasicInput_returnType = 6;

	/**
	 * Single-attribute views such as CharCell and CharInput use index 0 for their only attribute.
	 */
	public static final int[] CharCell = R.styleable.CharCell;
	public static final int CharCell_cellChar = 0;
	public static final int[] CharInput = R.styleable.CharInput;
	public static final int CharInput_charMax = 0;
	
	/**
	 * Empty arrays give no attributes to read, so these views have no index constants.
	 */
	public static final int[] ContentCarouselView = { };
	public static final int[] ContentColumnView = { };
	public static final int[] ContentFeedView = R.styleable.ContentFeedView;
	public static final int ContentFeedView_contentFeedHeader = 0;
	public static final int[] EmptyView = R.styleable.EmptyView;
	public static final int EmptyView_emptyBody = 0;
	public static final int EmptyView_emptyImage = 1;
	public static final int EmptyView_emptyTitle = 2;
	public static final int[] FeedActionButton = R.styleable.FeedActionButton;
	public static final int FeedActionButton_feedActionCount = 0;
	public static final int FeedActionButton_feedActionIcon = 1;
	/**
	 * Empty like the carousel and column arrays above, so FeedItemActionsView reads no attributes.
	 */
	public static final int[] FeedItemActionsView = { };
	public static final int[] FeedItemHeaderView = R.styleable.FeedItemHeaderView;
	public static final int FeedItemHeaderView_feedHeaderAction = 0;
	public static final int FeedItemHeaderView_feedHeaderAvatar = 1;
	public static final int FeedItemHeaderView_feedHeaderInfo = 2;
	public static final int FeedItemHeaderView_feedHeaderTitle = 3;
	public static final int[] FeedView = R.styleable.FeedView;
	public static final int FeedView_feedHeader = 0;
	public static final int[] HeaderBar = R.styleable.HeaderBar;
	public static final int HeaderBar_headerLeftIcon = 0;
	public static final int HeaderBar_headerRightIcon = 1;
	public static final int HeaderBar_headerTitle = 2;
	public static final int[] HeaderView = R.styleable.HeaderView;
	public static final int HeaderView_headerViewLeftIcon = 0;
	public static final int HeaderView_headerViewRightIcon = 1;
	public static final int HeaderView_headerViewTitle = 2;
	/**
	 * NavBar orders its attributes as left icon, left text, right icon, right text, then title at
	 * 4, alphabetical rather than by screen position.
	 */
	public static final int[] NavBar = R.styleable.NavBar;
	public static final int NavBar_navLeftIcon = 0;
	public static final int NavBar_navLeftText = 1;
	public static final int NavBar_navRightIcon = 2;
	public static final int NavBar_navRightText = 3;
	public static final int NavBar_navTitle = 4;
	/**
	 * NotificationsInfoView has no attributes.
	 */
	public static final int[] NotificationsInfoView = { };
	public static final int[] OptionsView = R.styleable.OptionsView;
	public static final int OptionsView_optionHeader = 0;
	public static final int[] ShimmerView = R.styleable.ShimmerView;
	public static final int ShimmerView_shimmerRow = 0;
	public static final int[] SourceCarouselCell = { };
	public static final int[] SourceCarouselView = { };
	public static final int[] SourceFeedHeaderView = R.styleable.SourceFeedHeaderView;
	public static final int SourceFeedHeaderView_sourceFeedTitle = 0;
	public static final int[] TagButton = R.styleable.TagButton;
	public static final int TagButton_feedTagText = 0;
	public static final int[] TagCarouselView = { };
	public static final int[] TagLineView = R.styleable.TagLineView;
	public static final int TagLineView_lineTagText = 0;
	public static final int[] TagListView = { };
	/**
	 * TitleBar has five entries, 0 to 4, with titleBarBackground first because it sorts first.
	 */
	public static final int[] TitleBar = R.styleable.TitleBar;
	public static final int TitleBar_titleBarBackground = 0;
	public static final int TitleBar_titleBarLeft = 1;
	public static final int TitleBar_titleBarOption = 2;
	public static final int TitleBar_titleBarRight = 3;
	public static final int TitleBar_titleBarTitle = 4;
	/**
	 * TopicFeedHeaderView is the last group and has one attribute at index 0.
	 */
	public static final int[] TopicFeedHeaderView = R.styleable.TopicFeedHeaderView;
	public static final int TopicFeedHeaderView_topicFeedTitle = 0;
}
