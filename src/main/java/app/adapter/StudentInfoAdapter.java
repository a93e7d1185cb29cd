/*
 * Shows one student's record in an expandable list where each group header comes from a title list
 * and each group has exactly one child panel holding one section of the record. The number of
 * titles picks the mode: with seven titles, group i shows section layout i+1, including a contacts
 * section and a library-card section. With five titles, the contacts and library-card layouts are
 * skipped and many rows in the other sections are hidden. Group headers are recycled through a
 * holder kept in the view tag, but child panels are inflated fresh on every call and filled
 * directly from the shared Student. Attachment image URLs are built by prefixing the student's
 * picture directory before any binding, and for the first group with role "xs" the header action
 * opens an editing screen and closes the current activity.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.image.ImageLoader;
import app.util.ApiRequests;

import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.Activity.EducationManage.SchoolRoll.EditStatusStudentAct;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.bean.Student;

/**
 * Keeps no per-group state beyond the title list; every group and child reads the same Student, so
 * changing that object affects all sections the next time they are bound.
 */
public class StudentInfoAdapter extends BaseExpandableListAdapter {

    /**
     * Used to inflate layouts, decode drawable resources and start the editing screen;
     * openEditStudent casts it to Activity, so it must be an Activity for that action to work.
     */
    Context context;
    /**
     * Its size selects the display mode (seven or five sections) in getChildView and supplies the
     * header text; only getGroupCount tolerates null.
     */
    List<String> groupTitles;
    /**
     * The single record shown by every child panel and passed along when the editing screen is
     * opened.
     */
    Student student;
    /**
     * Supplies the school id for every image load and is passed to ApiRequests when building the
     * student photo URL.
     */
    MyApplication app;
    /**
     * Compared with "xs" in getGroupView to decide whether the first header shows its action; a
     * null value makes that comparison throw.
     */
    String role;

    /**
     * Stores the list and student references as given, without copying, so changes the caller
     * later makes to them are what later bind calls see.
     */
    public StudentInfoAdapter(Context context, List<String> groupTitles, Student student, String role) {
        this.context = context;
        this.groupTitles = groupTitles;
        this.student = student;
        this.role = role;
        // The cast throws ClassCastException unless the application object is a MyApplication; it
        // runs once here so bind calls can use app directly.
        app = (MyApplication) context.getApplicationContext();
    }

    @Override
    public int getGroupCount() {
        // A null title list gives zero groups instead of a crash, so the list never asks this
        // adapter for a group view or child view.
        return groupTitles != null ? groupTitles.size() : 0;
    }

    @Override
    public int getChildrenCount(int i) {
        // Each section is shown as one inflated panel, so every group has exactly one child, and
        // the child position i1 passed to the other methods is 0.
        return 1;
    }

    @Override
    public Object getGroup(int i) {
        // The group object is the header title string at that position; an index outside the list
        // throws IndexOutOfBoundsException.
        return groupTitles.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        // Both positions are ignored; every child is backed by the same Student, since the group
        // index alone decides which fields are shown.
        return student;
    }

    @Override
    public long getGroupId(int i) {
        // Ids are plain positions, which is why hasStableIds reports false: reordering or changing
        // the title list gives the same ids to different content.
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        // With one child per group this is 0 for every child.
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        // Position-based ids are not stable across data changes, so the list must not use them to
        // keep item state between refreshes.
        return false;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        // Caches the four header sub-views so a recycled header skips the findViewById lookups.
        GroupHolder holder;
        // A null convertView means there is nothing to recycle: inflate the header layout, look up
        // its sub-views once and attach the holder as the tag. Otherwise the holder saved in the
        // tag is reused.
        if (view == null) {
            holder = new GroupHolder();
            // Inflated with a null root, so layout params on the XML root are not resolved against
            // a parent; the InflateParams lint warning is suppressed above for this reason.
            view = LayoutInflater.from(context).inflate(R.layout.view_group_item, null);
            holder.icon = (ImageView) view.findViewById(R.id.ItemGroupIcon);
            holder.title = (TextView) view.findViewById(R.id.ItemGroupTitle);
            holder.hint = (TextView) view.findViewById(R.id.ItemGroupHint);
            holder.action = (TextView) view.findViewById(R.id.ItemGroupAction);
            // The tag is the only link between a recycled header and its holder; the else branch
            // below depends on it being set here.
            view.setTag(holder);
        } else {
            holder = (GroupHolder) view.getTag();
        }
        // b is the expanded flag. Expanded headers get a down arrow and an orange title, collapsed
        // ones a right arrow and a black title. Both branches set both the icon and the color, so
        // a recycled header never keeps the previous group's state.
        if (b) {
            holder.icon.setBackgroundResource(R.drawable.arrow_down);
            holder.title.setTextColor(Color.parseColor("#f4a449"));
        } else {
            holder.icon.setBackgroundResource(R.drawable.arrow_right);
            holder.title.setTextColor(Color.parseColor("#000000"));
        }
        // The title is read on every bind because a recycled header may have shown another group's
        // text.
        holder.title.setText(groupTitles.get(i));
        // The hint view is hidden on every bind, but INVISIBLE keeps its layout space.
        holder.hint.setVisibility(View.INVISIBLE);
        // The action appears only for the first group and only when role equals "xs". The else
        // branch hides it again on recycled headers, so a header first used for group 0 and later
        // for another group does not keep a visible action.
        if (role.equals("xs") && i == 0) {
            holder.action.setVisibility(View.VISIBLE);
            // The listener is reassigned on each bind; the clicked view is passed in but
            // openEditStudent does not use it.
            holder.action.setOnClickListener(view1 -> openEditStudent(view1));
        } else {
            holder.action.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    /**
     * Passes the whole Student to EditStatusStudentAct under the extra key "student", which the
     * receiving screen must read with the same key.
     */
    private void openEditStudent(View view) {
        Intent intent = new Intent(context, EditStatusStudentAct.class);
        intent.putExtra("student", student);
        // Starts the editing screen and then finishes the current activity, so returning from the
        // editor does not come back to this list. The cast to Activity fails with
        // ClassCastException if the context is not an Activity.
        context.startActivity(intent);
        ((Activity)context).finish();
    }

    /**
     * Builds a new panel for group i on every call and ignores recycling. Step one inflates the
     * layout for the current mode and looks up its views. Step two builds the attachment image
     * URLs. Step three fills the looked-up views, and in five-section mode hides selected rows.
     * The mode checks in steps one and three must map each index to the same layout, or the
     * binding dereferences views that were never looked up.
     */
    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
        // Every view reference starts null and only those in the layout inflated for group i are
        // assigned, so each binding branch below may touch only the views its matching inflation
        // branch set.
        TextView sexView = null, classNameView = null, seatNoView = null;
        TextView schoolNoView = null, enterSchoolWayView = null, politicalStatusView = null;
        TextView countryView = null, nationView = null, birthPlaceView = null, birthDayView = null;
        TextView idCardTypeView = null, idCardView = null, domicilePlaceView = null, policeStationView = null,
                communityView = null, stayAtHomeView = null, onlyChildView = null, gatqwView = null,
                applyFundingView = null, enjoyHelpView = null, orphanView = null, martyrView = null,
                migrantView = null, valueView = null, enterSchoolTimeView = null, schoolNameView = null,
                signUpNoView = null, midTermScoreView = null, telNumView = null, emailView = null,
                wechatView = null, qqView = null, liveAtSchoolView = null, goSchoolDistanceView = null,
                goSchoolWayView = null, healthStateView = null, diseaseHistoryView = null,
                disabilityTypeView = null, bloodTypeView = null, specialityView = null, eyes0YearView = null,
                eyes0VisionView = null, eyes1YearView = null, eyes1VisionView = null, eyes0YearView2 = null,
                eyes0HeightView = null, eyes1YearView2 = null, eyes1HeightView = null, eyes0YearView3 = null,
                eyes0WeightView = null, eyes1YearView3 = null, eyes1WeightView = null, libraryCardNoView = null,
                wisdomIdView = null, twoDimensionalCodeView = null, contact0NameView = null,
                contact0TitleView = null, contact0TelView = null, contact0CardTypeView = null,
                contact0CardNoView = null, contact0WorkNatureView = null, contact0WorkAddrView = null,
                contact1NameView = null, contact1TitleView = null, contact1TelView = null,
                contact1CardTypeView = null, contact1CardNoView = null, contact1WorkNatureView = null,
                workAddrView = null, contact2NameView = null, contact2TitleView = null, contact2TelView = null,
                contact2CardTypeView = null, contact2CardNoView = null, contact2WorkNatureView = null,
                contact2WorkAddrView = null, lowIncomeIdcardView = null, lowIncomeCardTypeView = null,
                presentAddrView = null, mailingAddrView = null, homeAddrView = null, postcodeView = null,
                homePageAddrView = null, studentNameView = null, pinyinView = null, usedNameView = null;
        // Image targets for the student photo, the three document scans and the three life photos.
        // Each belongs to exactly one section layout.
        ImageView photoView = null, idCardCopyView = null, householdRegisterView = null,
                ownHouseholdPageView = null, lifePhoto1View = null, lifePhoto2View = null,
                lifePhoto3View = null;
        // Starts as the recycled view, but every branch that matches i replaces it with a fresh
        // inflation. Only an index no branch handles returns the passed view unchanged and
        // unbound.
        View view_1 = view;
        // Row containers that five-section mode hides with GONE, which removes their space, while
        // the value views inside them may still receive text.
        LinearLayout enterSchoolWayLayout = null, politicalStatusLayout = null, countryLayout = null,
                birthPlaceLayout = null, birthDayLayout = null, idCardTypeLayout = null,
                idCardLayout = null, idCardCopyLayout = null, domicilePlaceLayout = null,
                policeStationLayout = null, communityLayout = null, householdRegisterLayout = null,
                ownHouseholdPageLayout = null, stayAtHomeLayout = null, onlyChildLayout = null,
                gatqwLayout = null, applyFundingLayout = null, enjoyHelpLayout = null, orphanLayout = null,
                martyrLayout = null, migrantLayout = null, idCardValidPeriodLayout = null,
                enterSchoolTimeLayout = null, signUpNoLayout = null, midTermScoreLayout = null,
                healthStateLayout = null, diseaseHistoryLayout = null, disabilityTypeLayout = null,
                bloodTypeLayout = null;

        // Seven groups include the contact and library card sections; otherwise they are absent
        if (groupTitles.size() == 7) {
            // Seven-section mapping: group i uses layout view_student_info_item_(i+1), so index 2
            // is the contacts layout and index 6 the library-card layout.
            if (i == 0) {
                // Section 1 is the student's photo and basic identity rows; only the
                // enrollment-way and political-status rows have their own containers that can be
                // hidden.
                view_1 = LayoutInflater.from(context).inflate(R.layout.view_student_info_item_1, null);
                photoView = (ImageView) view_1.findViewById(R.id.stidItem1Photo);
                studentNameView = (TextView) view_1.findViewById(R.id.stidItem1StudentName);
                pinyinView = (TextView) view_1.findViewById(R.id.stidItem1Pinyin);
                usedNameView = (TextView) view_1.findViewById(R.id.stidItem1UsedName);
                sexView = (TextView) view_1.findViewById(R.id.stidItem1Sex);
                classNameView = (TextView) view_1.findViewById(R.id.stidItem1ClassName);
                seatNoView = (TextView) view_1.findViewById(R.id.stidItem1SeatNo);
                schoolNoView = (TextView) view_1.findViewById(R.id.stidItem1SchoolNo);
                enterSchoolWayLayout = (LinearLayout) view_1.findViewById(R.id.stidItem1EnterSchoolWayLayout);
                enterSchoolWayView = (TextView) view_1.findViewById(R.id.stidItem1EnterSchoolWay);
                politicalStatusLayout = (LinearLayout) view_1.findViewById(R.id.stidItem1PoliticalStatusLayout);
                politicalStatusView = (TextView) view_1.findViewById(R.id.stidItem1PoliticalStatus);
            } else if (i == 1) {
                // Section 2 holds the most rows; almost every value has a containing layout, which
                // lets five-section mode hide all of them except the nation row.
                view_1 = LayoutInflater.from(context).inflate(R.layout.view_student_info_item_2, null);
                countryLayout = (LinearLayout) view_1.findViewById(R.id.stidItem2CountryLayout);
                countryView = (TextView) view_1.findViewById(R.id.stidItem2Country);
                nationView = (TextView) view_1.findViewById(R.id.stidItem2Nation);
                birthPlaceLayout = (LinearLayout) view_1.findViewById(R.id.stidItem2BirthPlaceLayout);
                birthPlaceView = (TextView) view_1.findViewById(R.id.stidItem2BirthPlace);
                birthDayLayout = (LinearLayout) view_1.findViewById(R.id.stidItem2BirthDayLayout);
                birthDayView = (TextView) view_1.findViewById(R.id.stidItem2BirthDay);
                idCardTypeLayout = (LinearLayout) view_1.findViewById(R.id.stidItem2IDCardTypeLayout);
                idCardTypeView = (TextView) view_1.findViewById(R.id.stidItem2IDCardType);
                idCardLayout = (LinearLayout) view_1.findViewById(R.id.stidItem2IDCardLayout);
                idCardView = (TextView) view_1.findViewById(R.id.stidItem2IDCard);
                idCardCopyLayout = (LinearLayout) view_1.findViewById(R.id.stidItem2IDCardCopyLayout);
                idCardCopyView = (ImageView) view_1.findViewById(R.id.stidItem2IDCardCopy);
                domicilePlaceLayout = (LinearLayout) view_1.findViewById(R.id.stidItem2DomicilePlaceLayout);
                domicilePlaceView = (TextView) view_1.findViewById(R.id.stidItem2DomicilePlace);
                policeStationLayout = (LinearLayout) view_1.findViewById(R.id.stidItem2PoliceStationLayout);
                policeStationView = (TextView) view_1.findViewById(R.id.stidItem2PoliceStation);
                communityLayout = (LinearLayout) view_1.findViewById(R.id.stidItem2CommunityLayout);
                communityView = (TextView) view_1.findViewById(R.id.stidItem2Community);
                householdRegisterLayout = (LinearLayout) view_1.findViewById(R.id.stidItem2HouseholdRegisterLayout);
                householdRegisterView = (ImageView) view_1.findViewById(R.id.stidItem2HouseholdRegister);
                ownHouseholdPageLayout = (LinearLayout) view_1.findViewById(R.id.stidItem2OwnHouseholdPageLayout);
                ownHouseholdPageView = (ImageView) view_1.findViewById(R.id.stidItem2OwnHouseholdPage);
                stayAtHomeLayout = (LinearLayout) view_1.findViewById(R.id.stidItem2StayAtHomeLayout);
                stayAtHomeView = (TextView) view_1.findViewById(R.id.stidItem2StayAtHome);
                onlyChildLayout = (LinearLayout) view_1.findViewById(R.id.stidItem2OnlyChildLayout);
                onlyChildView = (TextView) view_1.findViewById(R.id.stidItem2OnlyChild);
                gatqwLayout = (LinearLayout) view_1.findViewById(R.id.stidItem2GATQWLayout);
                gatqwView = (TextView) view_1.findViewById(R.id.stidItem2GATQW);
                applyFundingLayout = (LinearLayout) view_1.findViewById(R.id.stidItem2ApplyFundingLayout);
                applyFundingView = (TextView) view_1.findViewById(R.id.stidItem2ApplyFunding);
                enjoyHelpLayout = (LinearLayout) view_1.findViewById(R.id.stidItem2EnjoyHelpLayout);
                enjoyHelpView = (TextView) view_1.findViewById(R.id.stidItem2EnjoyHelp);
                orphanLayout = (LinearLayout) view_1.findViewById(R.id.stidItem2OrphanLayout);
                orphanView = (TextView) view_1.findViewById(R.id.stidItem2Orphan);
                martyrLayout = (LinearLayout) view_1.findViewById(R.id.stidItem2MartyrLayout);
                martyrView = (TextView) view_1.findViewById(R.id.stidItem2Martyr);
                migrantLayout = (LinearLayout) view_1.findViewById(R.id.stidItem2MigrantLayout);
                migrantView = (TextView) view_1.findViewById(R.id.stidItem2Migrant);
                idCardValidPeriodLayout = (LinearLayout) view_1.findViewById(R.id.stidItem2IDCardValidPeriodLayout);
                valueView = (TextView) view_1.findViewById(R.id.stidItem2IDCardValidPeriod);
            } else if (i == 2) {
                // The contacts layout exists only in seven-section mode; it has three fixed slots
                // (0, 1, 2), and the second slot's address view is held in workAddrView.
                view_1 = LayoutInflater.from(context).inflate(R.layout.view_student_info_item_3, null);
                contact0NameView = (TextView) view_1.findViewById(R.id.stidItem3Contact0Name);
                contact0TitleView = (TextView) view_1.findViewById(R.id.stidItem3Contact0Title);
                contact0TelView = (TextView) view_1.findViewById(R.id.stidItem3Contact0Tel);
                contact0CardTypeView = (TextView) view_1.findViewById(R.id.stidItem3Contact0CardType);
                contact0CardNoView = (TextView) view_1.findViewById(R.id.stidItem3Contact0CardNo);
                contact0WorkNatureView = (TextView) view_1.findViewById(R.id.stidItem3Contact0WorkNature);
                contact0WorkAddrView = (TextView) view_1.findViewById(R.id.stidItem3Contact0WorkAddr);
                contact1NameView = (TextView) view_1.findViewById(R.id.stidItem3Contact1Name);
                contact1TitleView = (TextView) view_1.findViewById(R.id.stidItem3Contact1Title);
                contact1TelView = (TextView) view_1.findViewById(R.id.stidItem3Contact1Tel);
                contact1CardTypeView = (TextView) view_1.findViewById(R.id.stidItem3Contact1CardType);
                contact1CardNoView = (TextView) view_1.findViewById(R.id.stidItem3Contact1CardNo);
                contact1WorkNatureView = (TextView) view_1.findViewById(R.id.stidItem3Contact1WorkNature);
                workAddrView = (TextView) view_1.findViewById(R.id.stidItem3Contact1WorkAddr);
                contact2NameView = (TextView) view_1.findViewById(R.id.stidItem3Contact2Name);
                contact2TitleView = (TextView) view_1.findViewById(R.id.stidItem3Contact2Title);
                contact2TelView = (TextView) view_1.findViewById(R.id.stidItem3Contact2Tel);
                contact2CardTypeView = (TextView) view_1.findViewById(R.id.stidItem3Contact2CardType);
                contact2CardNoView = (TextView) view_1.findViewById(R.id.stidItem3Contact2CardNo);
                contact2WorkNatureView = (TextView) view_1.findViewById(R.id.stidItem3Contact2WorkNature);
                contact2WorkAddrView = (TextView) view_1.findViewById(R.id.stidItem3Contact2WorkAddr);
                lowIncomeIdcardView = (TextView) view_1.findViewById(R.id.stidItem3LowIncomeIdcard);
                lowIncomeCardTypeView = (TextView) view_1.findViewById(R.id.stidItem3LowIncomeCardType);
                presentAddrView = (TextView) view_1.findViewById(R.id.stidItem3PresentAddr);
                mailingAddrView = (TextView) view_1.findViewById(R.id.stidItem3MailingAddr);
                homeAddrView = (TextView) view_1.findViewById(R.id.stidItem3HomeAddr);
                postcodeView = (TextView) view_1.findViewById(R.id.stidItem3Postcode);
                homePageAddrView = (TextView) view_1.findViewById(R.id.stidItem3HomePageAddr);
            } else if (i == 3) {
                // Enrollment-history section: school name plus three hideable rows for enrollment
                // time, sign-up number and mid-term score.
                view_1 = LayoutInflater.from(context).inflate(R.layout.view_student_info_item_4, null);
                enterSchoolTimeLayout = (LinearLayout) view_1.findViewById(R.id.stidItem4EnterSchoolTimeLayout);
                enterSchoolTimeView = (TextView) view_1.findViewById(R.id.stidItem4EnterSchoolTime);
                schoolNameView = (TextView) view_1.findViewById(R.id.stidItem4SchoolName);
                signUpNoLayout = (LinearLayout) view_1.findViewById(R.id.stidItem4SignUpNoLayout);
                signUpNoView = (TextView) view_1.findViewById(R.id.stidItem4SignUpNo);
                midTermScoreLayout = (LinearLayout) view_1.findViewById(R.id.stidItem4MidTermScoreLayout);
                midTermScoreView = (TextView) view_1.findViewById(R.id.stidItem4MidTermScore);
            } else if (i == 4) {
                // Contact-detail section: phone, email, messaging ids, boarding flag, and distance
                // and route to school. None of its rows can be hidden.
                view_1 = LayoutInflater.from(context).inflate(R.layout.view_student_info_item_5, null);
                telNumView = (TextView) view_1.findViewById(R.id.stidItem5TelNum);
                emailView = (TextView) view_1.findViewById(R.id.stidItem5Email);
                wechatView = (TextView) view_1.findViewById(R.id.stidItem5Wechat);
                qqView = (TextView) view_1.findViewById(R.id.stidItem5QQ);
                liveAtSchoolView = (TextView) view_1.findViewById(R.id.stidItem5IsLiveAtSchool);
                goSchoolDistanceView = (TextView) view_1.findViewById(R.id.stidItem5GoSchoolDistance);
                goSchoolWayView = (TextView) view_1.findViewById(R.id.stidItem5GoSchoolWay);
            } else if (i == 5) {
                // Health section: two rows each for the year, vision, height and weight records,
                // four hideable health rows, three life photos and a speciality text.
                view_1 = LayoutInflater.from(context).inflate(R.layout.view_student_info_item_6, null);
                eyes0YearView = (TextView) view_1.findViewById(R.id.stidItem6Eyes0Year);
                eyes0VisionView = (TextView) view_1.findViewById(R.id.stidItem6Eyes0Vision);
                eyes1YearView = (TextView) view_1.findViewById(R.id.stidItem6Eyes1Year);
                eyes1VisionView = (TextView) view_1.findViewById(R.id.stidItem6Eyes1Vision);
                eyes0YearView2 = (TextView) view_1.findViewById(R.id.stidItem6Eyes0Year2);
                eyes0HeightView = (TextView) view_1.findViewById(R.id.stidItem6Eyes0Height);
                eyes1YearView2 = (TextView) view_1.findViewById(R.id.stidItem6Eyes1Year2);
                eyes1HeightView = (TextView) view_1.findViewById(R.id.stidItem6Eyes1Height);
                eyes0YearView3 = (TextView) view_1.findViewById(R.id.stidItem6Eyes0Year3);
                eyes0WeightView = (TextView) view_1.findViewById(R.id.stidItem6Eyes0Weight);
                eyes1YearView3 = (TextView) view_1.findViewById(R.id.stidItem6Eyes1Year3);
                eyes1WeightView = (TextView) view_1.findViewById(R.id.stidItem6Eyes1Weight);
                healthStateLayout = (LinearLayout) view_1.findViewById(R.id.stidItem6HealthStateLayout);
                healthStateView = (TextView) view_1.findViewById(R.id.stidItem6HealthState);
                diseaseHistoryLayout = (LinearLayout) view_1.findViewById(R.id.stidItem6DiseaseHistoryLayout);
                diseaseHistoryView = (TextView) view_1.findViewById(R.id.stidItem6DiseaseHistory);
                disabilityTypeLayout = (LinearLayout) view_1.findViewById(R.id.stidItem6DisabilityTypeLayout);
                disabilityTypeView = (TextView) view_1.findViewById(R.id.stidItem6DisabilityType);
                bloodTypeLayout = (LinearLayout) view_1.findViewById(R.id.stidItem6BloodTypeLayout);
                bloodTypeView = (TextView) view_1.findViewById(R.id.stidItem6BloodType);
                lifePhoto1View = (ImageView) view_1.findViewById(R.id.stidItem6LifePhoto1);
                lifePhoto2View = (ImageView) view_1.findViewById(R.id.stidItem6LifePhoto2);
                lifePhoto3View = (ImageView) view_1.findViewById(R.id.stidItem6LifePhoto3);
                specialityView = (TextView) view_1.findViewById(R.id.stidItem6Speciality);
            } else if (i == 6) {
                // Library-card section, reachable only when there are seven titles.
                view_1 = LayoutInflater.from(context).inflate(R.layout.view_student_info_item_7, null);
                libraryCardNoView = (TextView) view_1.findViewById(R.id.stidItem7LibraryCardNo);
                wisdomIdView = (TextView) view_1.findViewById(R.id.stidItem7WisdomID);
                twoDimensionalCodeView = (TextView) view_1.findViewById(R.id.stidItem7TwoDimensionalCode);
            }
        } else {
            // Any count other than seven uses this mapping, which skips view_student_info_item_3
            // and item_7: index 0→item_1, 1→item_2, 2→item_4, 3→item_5, 4→item_6. It matches only
            // the five-section binding below, so the title list is expected to hold five or seven
            // entries.
            if (i == 0) {
                view_1 = LayoutInflater.from(context).inflate(R.layout.view_student_info_item_1, null);
                photoView = (ImageView) view_1.findViewById(R.id.stidItem1Photo);
                studentNameView = (TextView) view_1.findViewById(R.id.stidItem1StudentName);
                pinyinView = (TextView) view_1.findViewById(R.id.stidItem1Pinyin);
                usedNameView = (TextView) view_1.findViewById(R.id.stidItem1UsedName);
                sexView = (TextView) view_1.findViewById(R.id.stidItem1Sex);
                classNameView = (TextView) view_1.findViewById(R.id.stidItem1ClassName);
                seatNoView = (TextView) view_1.findViewById(R.id.stidItem1SeatNo);
                schoolNoView = (TextView) view_1.findViewById(R.id.stidItem1SchoolNo);
                enterSchoolWayLayout = (LinearLayout) view_1.findViewById(R.id.stidItem1EnterSchoolWayLayout);
                enterSchoolWayView = (TextView) view_1.findViewById(R.id.stidItem1EnterSchoolWay);
                politicalStatusLayout = (LinearLayout) view_1.findViewById(R.id.stidItem1PoliticalStatusLayout);
                politicalStatusView = (TextView) view_1.findViewById(R.id.stidItem1PoliticalStatus);
            } else if (i == 1) {
                view_1 = LayoutInflater.from(context).inflate(R.layout.view_student_info_item_2, null);
                countryLayout = (LinearLayout) view_1.findViewById(R.id.stidItem2CountryLayout);
                countryView = (TextView) view_1.findViewById(R.id.stidItem2Country);
                nationView = (TextView) view_1.findViewById(R.id.stidItem2Nation);
                birthPlaceLayout = (LinearLayout) view_1.findViewById(R.id.stidItem2BirthPlaceLayout);
                birthPlaceView = (TextView) view_1.findViewById(R.id.stidItem2BirthPlace);
                birthDayLayout = (LinearLayout) view_1.findViewById(R.id.stidItem2BirthDayLayout);
                birthDayView = (TextView) view_1.findViewById(R.id.stidItem2BirthDay);
                idCardTypeLayout = (LinearLayout) view_1.findViewById(R.id.stidItem2IDCardTypeLayout);
                idCardTypeView = (TextView) view_1.findViewById(R.id.stidItem2IDCardType);
                idCardLayout = (LinearLayout) view_1.findViewById(R.id.stidItem2IDCardLayout);
                idCardView = (TextView) view_1.findViewById(R.id.stidItem2IDCard);
                idCardCopyLayout = (LinearLayout) view_1.findViewById(R.id.stidItem2IDCardCopyLayout);
                idCardCopyView = (ImageView) view_1.findViewById(R.id.stidItem2IDCardCopy);
                domicilePlaceLayout = (LinearLayout) view_1.findViewById(R.id.stidItem2DomicilePlaceLayout);
                domicilePlaceView = (TextView) view_1.findViewById(R.id.stidItem2DomicilePlace);
                policeStationLayout = (LinearLayout) view_1.findViewById(R.id.stidItem2PoliceStationLayout);
                policeStationView = (TextView) view_1.findViewById(R.id.stidItem2PoliceStation);
                communityLayout = (LinearLayout) view_1.findViewById(R.id.stidItem2CommunityLayout);
                communityView = (TextView) view_1.findViewById(R.id.stidItem2Community);
                householdRegisterLayout = (LinearLayout) view_1.findViewById(R.id.stidItem2HouseholdRegisterLayout);
                householdRegisterView = (ImageView) view_1.findViewById(R.id.stidItem2HouseholdRegister);
                ownHouseholdPageLayout = (LinearLayout) view_1.findViewById(R.id.stidItem2OwnHouseholdPageLayout);
                ownHouseholdPageView = (ImageView) view_1.findViewById(R.id.stidItem2OwnHouseholdPage);
                stayAtHomeLayout = (LinearLayout) view_1.findViewById(R.id.stidItem2StayAtHomeLayout);
                stayAtHomeView = (TextView) view_1.findViewById(R.id.stidItem2StayAtHome);
                onlyChildLayout = (LinearLayout) view_1.findViewById(R.id.stidItem2OnlyChildLayout);
                onlyChildView = (TextView) view_1.findViewById(R.id.stidItem2OnlyChild);
                gatqwLayout = (LinearLayout) view_1.findViewById(R.id.stidItem2GATQWLayout);
                gatqwView = (TextView) view_1.findViewById(R.id.stidItem2GATQW);
                applyFundingLayout = (LinearLayout) view_1.findViewById(R.id.stidItem2ApplyFundingLayout);
                applyFundingView = (TextView) view_1.findViewById(R.id.stidItem2ApplyFunding);
                enjoyHelpLayout = (LinearLayout) view_1.findViewById(R.id.stidItem2EnjoyHelpLayout);
                enjoyHelpView = (TextView) view_1.findViewById(R.id.stidItem2EnjoyHelp);
                orphanLayout = (LinearLayout) view_1.findViewById(R.id.stidItem2OrphanLayout);
                orphanView = (TextView) view_1.findViewById(R.id.stidItem2Orphan);
                martyrLayout = (LinearLayout) view_1.findViewById(R.id.stidItem2MartyrLayout);
                martyrView = (TextView) view_1.findViewById(R.id.stidItem2Martyr);
                migrantLayout = (LinearLayout) view_1.findViewById(R.id.stidItem2MigrantLayout);
                migrantView = (TextView) view_1.findViewById(R.id.stidItem2Migrant);
                idCardValidPeriodLayout = (LinearLayout) view_1.findViewById(R.id.stidItem2IDCardValidPeriodLayout);
                valueView = (TextView) view_1.findViewById(R.id.stidItem2IDCardValidPeriod);
            } else if (i == 2) {
                // Index 2 here is the enrollment-history layout, not the contacts layout used at
                // index 2 in seven-section mode.
                view_1 = LayoutInflater.from(context).inflate(R.layout.view_student_info_item_4, null);
                enterSchoolTimeLayout = (LinearLayout) view_1.findViewById(R.id.stidItem4EnterSchoolTimeLayout);
                enterSchoolTimeView = (TextView) view_1.findViewById(R.id.stidItem4EnterSchoolTime);
                schoolNameView = (TextView) view_1.findViewById(R.id.stidItem4SchoolName);
                signUpNoLayout = (LinearLayout) view_1.findViewById(R.id.stidItem4SignUpNoLayout);
                signUpNoView = (TextView) view_1.findViewById(R.id.stidItem4SignUpNo);
                midTermScoreLayout = (LinearLayout) view_1.findViewById(R.id.stidItem4MidTermScoreLayout);
                midTermScoreView = (TextView) view_1.findViewById(R.id.stidItem4MidTermScore);
            } else if (i == 3) {
                view_1 = LayoutInflater.from(context).inflate(R.layout.view_student_info_item_5, null);
                telNumView = (TextView) view_1.findViewById(R.id.stidItem5TelNum);
                emailView = (TextView) view_1.findViewById(R.id.stidItem5Email);
                wechatView = (TextView) view_1.findViewById(R.id.stidItem5Wechat);
                qqView = (TextView) view_1.findViewById(R.id.stidItem5QQ);
                liveAtSchoolView = (TextView) view_1.findViewById(R.id.stidItem5IsLiveAtSchool);
                goSchoolDistanceView = (TextView) view_1.findViewById(R.id.stidItem5GoSchoolDistance);
                goSchoolWayView = (TextView) view_1.findViewById(R.id.stidItem5GoSchoolWay);
            } else if (i == 4) {
                view_1 = LayoutInflater.from(context).inflate(R.layout.view_student_info_item_6, null);
                eyes0YearView = (TextView) view_1.findViewById(R.id.stidItem6Eyes0Year);
                eyes0VisionView = (TextView) view_1.findViewById(R.id.stidItem6Eyes0Vision);
                eyes1YearView = (TextView) view_1.findViewById(R.id.stidItem6Eyes1Year);
                eyes1VisionView = (TextView) view_1.findViewById(R.id.stidItem6Eyes1Vision);
                eyes0YearView2 = (TextView) view_1.findViewById(R.id.stidItem6Eyes0Year2);
                eyes0HeightView = (TextView) view_1.findViewById(R.id.stidItem6Eyes0Height);
                eyes1YearView2 = (TextView) view_1.findViewById(R.id.stidItem6Eyes1Year2);
                eyes1HeightView = (TextView) view_1.findViewById(R.id.stidItem6Eyes1Height);
                eyes0YearView3 = (TextView) view_1.findViewById(R.id.stidItem6Eyes0Year3);
                eyes0WeightView = (TextView) view_1.findViewById(R.id.stidItem6Eyes0Weight);
                eyes1YearView3 = (TextView) view_1.findViewById(R.id.stidItem6Eyes1Year3);
                eyes1WeightView = (TextView) view_1.findViewById(R.id.stidItem6Eyes1Weight);
                healthStateLayout = (LinearLayout) view_1.findViewById(R.id.stidItem6HealthStateLayout);
                healthStateView = (TextView) view_1.findViewById(R.id.stidItem6HealthState);
                diseaseHistoryLayout = (LinearLayout) view_1.findViewById(R.id.stidItem6DiseaseHistoryLayout);
                diseaseHistoryView = (TextView) view_1.findViewById(R.id.stidItem6DiseaseHistory);
                disabilityTypeLayout = (LinearLayout) view_1.findViewById(R.id.stidItem6DisabilityTypeLayout);
                disabilityTypeView = (TextView) view_1.findViewById(R.id.stidItem6DisabilityType);
                bloodTypeLayout = (LinearLayout) view_1.findViewById(R.id.stidItem6BloodTypeLayout);
                bloodTypeView = (TextView) view_1.findViewById(R.id.stidItem6BloodType);
                lifePhoto1View = (ImageView) view_1.findViewById(R.id.stidItem6LifePhoto1);
                lifePhoto2View = (ImageView) view_1.findViewById(R.id.stidItem6LifePhoto2);
                lifePhoto3View = (ImageView) view_1.findViewById(R.id.stidItem6LifePhoto3);
                specialityView = (TextView) view_1.findViewById(R.id.stidItem6Speciality);
            }
        }
        // All six URLs are built on every call, whichever section is shown, because they are plain
        // locals; each starts with the student's picture directory and gets attachment paths
        // appended.
        StringBuilder lifePhoto1URL = new StringBuilder();
        StringBuilder lifePhoto2URL = new StringBuilder();
        StringBuilder lifePhoto3URL = new StringBuilder();
        // StringBuilder.append with a null String appends the text "null", so a missing directory
        // turns into a literal "null" prefix, not an empty one.
        lifePhoto1URL.append(student.getPicdir());
        lifePhoto2URL.append(student.getPicdir());
        lifePhoto3URL.append(student.getPicdir());
        StringBuilder IDCardCopyURL = new StringBuilder();
        IDCardCopyURL.append(student.getPicdir());
        StringBuilder HouseholdRegisterURL = new StringBuilder();
        HouseholdRegisterURL.append(student.getPicdir());
        StringBuilder OwnHouseholdPageURL = new StringBuilder();
        OwnHouseholdPageURL.append(student.getPicdir());
        // With no attachment list each URL stays equal to the bare directory, and that value is
        // still passed to the image loader.
        if (student.getAttachment_list() != null) {
            // Each attachment is tested against all six rules, and matches are appended rather
            // than assigned. For example, with directory "D/" and two 证件复印件 entries whose paths
            // are "a" and "b", IDCardCopyURL becomes "D/ab". Each entry's type must be non-null or
            // equals throws.
            for (int j = 0; j < student.getAttachment_list().size(); j++) {
                // A 生活照 entry goes to a life-photo slot chosen by its sort value "1", "2" or "3";
                // an entry with any other sort value is ignored. For example, sort "2" with path
                // "p.jpg" and directory "D/" gives lifePhoto2URL "D/p.jpg". The sort must be
                // non-null for equals to work.
                if (student.getAttachment_list().get(j).getType().equals("生活照") &&
                        student.getAttachment_list().get(j).getSort().equals("1")) {
                    lifePhoto1URL.append(student.getAttachment_list().get(j).getPicurl());
                }
                if (student.getAttachment_list().get(j).getType().equals("生活照") &&
                        student.getAttachment_list().get(j).getSort().equals("2")) {
                    lifePhoto2URL.append(student.getAttachment_list().get(j).getPicurl());
                }
                if (student.getAttachment_list().get(j).getType().equals("生活照") &&
                        student.getAttachment_list().get(j).getSort().equals("3")) {
                    lifePhoto3URL.append(student.getAttachment_list().get(j).getPicurl());
                }
                // Document scans are matched on type alone, with no sort check, so several entries
                // of one type are joined into one URL.
                if (student.getAttachment_list().get(j).getType().equals("证件复印件")) {
                    IDCardCopyURL.append(student.getAttachment_list().get(j).getPicurl());
                }
                if (student.getAttachment_list().get(j).getType().equals("户主户口簿")) {
                    HouseholdRegisterURL.append(student.getAttachment_list().get(j).getPicurl());
                }
                if (student.getAttachment_list().get(j).getType().equals("本人户口页")) {
                    OwnHouseholdPageURL.append(student.getAttachment_list().get(j).getPicurl());
                }
            }
        }
        // With five groups several detail rows are hidden
        if (groupTitles.size() == 5) {
            // Five-section binding. Index 0 hides two rows but still fills every value view,
            // including the two hidden ones.
            if (i == 0) {
                // GONE removes the rows from layout; the text set into them below stays invisible.
                enterSchoolWayLayout.setVisibility(View.GONE);
                politicalStatusLayout.setVisibility(View.GONE);
                // The main photo URL comes from ApiRequests using the student id and the
                // application object, not from the picture directory used for the other images.
                String photoURL = ApiRequests.studentPhotoUrl(student.getStudent_id(), app);
                // The student id is passed in the argument position where the attachment calls
                // pass the URL string, together with a bitmap decoded from the bundled default
                // photo drawable.
                ImageLoader.getInstance().display(context, photoView, app.getSchoolOrRedirect().getSchool_id(),
                        student.getStudent_id(), photoURL, BitmapFactory.decodeResource(context.getResources(), R.drawable.student_default_photo));
                studentNameView.setText(student.getStudent_name());
                pinyinView.setText(student.getName_pinyin());
                usedNameView.setText(student.getUsed_name());
                sexView.setText(student.getSex());
                classNameView.setText(student.getClass_name());
                seatNoView.setText(student.getSeat_no());
                schoolNoView.setText(student.getSchool_no());
                enterSchoolWayView.setText(student.getEnter_school_way());
                politicalStatusView.setText(student.getPolitical_status());
            } else if (i == 1) {
                // Every row with a container is hidden, so of section 2 only the nation row stays
                // visible; values for the hidden rows are still written below.
                countryLayout.setVisibility(View.GONE);
                birthPlaceLayout.setVisibility(View.GONE);
                birthDayLayout.setVisibility(View.GONE);
                idCardTypeLayout.setVisibility(View.GONE);
                idCardLayout.setVisibility(View.GONE);
                idCardCopyLayout.setVisibility(View.GONE);
                domicilePlaceLayout.setVisibility(View.GONE);
                policeStationLayout.setVisibility(View.GONE);
                communityLayout.setVisibility(View.GONE);
                householdRegisterLayout.setVisibility(View.GONE);
                ownHouseholdPageLayout.setVisibility(View.GONE);
                stayAtHomeLayout.setVisibility(View.GONE);
                onlyChildLayout.setVisibility(View.GONE);
                gatqwLayout.setVisibility(View.GONE);
                applyFundingLayout.setVisibility(View.GONE);
                enjoyHelpLayout.setVisibility(View.GONE);
                orphanLayout.setVisibility(View.GONE);
                martyrLayout.setVisibility(View.GONE);
                migrantLayout.setVisibility(View.GONE);
                idCardValidPeriodLayout.setVisibility(View.GONE);
                countryView.setText(student.getCountry());
                nationView.setText(student.getNation_name());
                birthPlaceView.setText(student.getBirth_place());
                birthDayView.setText(student.getBirth_day());
                idCardTypeView.setText(student.getIdcard_type_name());
                idCardView.setText(student.getIDCard());
                // The ID-copy image is requested even though its row is hidden above.
                ImageLoader.getInstance().display(context, idCardCopyView, app.getSchoolOrRedirect().getSchool_id(),
                        IDCardCopyURL.toString(), IDCardCopyURL.toString(), BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.image_load_default));
                domicilePlaceView.setText(student.getDomicile_place());
                policeStationView.setText(student.getPolice_station());
                communityView.setText(student.getCommunity());
                ImageLoader.getInstance().display(context, householdRegisterView, app.getSchoolOrRedirect().getSchool_id(),
                        HouseholdRegisterURL.toString(), HouseholdRegisterURL.toString(),
                        BitmapFactory.decodeResource(context.getResources(), R.drawable.image_load_default));
                ImageLoader.getInstance().display(context, ownHouseholdPageView, app.getSchoolOrRedirect().getSchool_id(),
                        OwnHouseholdPageURL.toString(), OwnHouseholdPageURL.toString(),
                        BitmapFactory.decodeResource(context.getResources(), R.drawable.image_load_default));
                // gatqwView receives no text here; its row was hidden above, so nothing from that
                // field is shown in five-section mode.
                stayAtHomeView.setText(student.getIs_stay_at_home_children());
                onlyChildView.setText(student.getIs_only_child());
                applyFundingView.setText(student.getIs_need_apply_funding());
                enjoyHelpView.setText(student.getIs_enjoy_a_help());
                orphanView.setText(student.getIs_orphan());
                martyrView.setText(student.getIs_martyr_or_give_special_children());
                migrantView.setText(student.getIs_migrant_workers_children());
                valueView.setText(student.getIdcard_valid_period());
            } else if (i == 2) {
                // Only the school name stays visible in the enrollment-history section; the other
                // three rows are hidden and left unfilled.
                enterSchoolTimeLayout.setVisibility(View.GONE);
                signUpNoLayout.setVisibility(View.GONE);
                midTermScoreLayout.setVisibility(View.GONE);
                schoolNameView.setText(student.getSchool_name());
            } else if (i == 3) {
                // Contact details are bound the same way in both modes, with no rows hidden.
                telNumView.setText(student.getTel_num());
                emailView.setText(student.getEmail());
                wechatView.setText(student.getWechat());
                qqView.setText(student.getQq());
                liveAtSchoolView.setText(student.getIs_live_at_school());
                // A non-empty distance gets the "公里" unit suffix, for example "3" becomes "3公里";
                // TextUtils.isEmpty treats null and "" as empty and shows a blank.
                goSchoolDistanceView.setText(TextUtils.isEmpty(student.getGo_school_distance()) ? "" :
                        (student.getGo_school_distance() + "公里"));
                // A null or empty route shows as blank instead of letting setText receive null.
                goSchoolWayView.setText(!TextUtils.isEmpty(student.getGo_school_way()) ?
                        student.getGo_school_way() : "");
            } else if (i == 4) {
                // The four health-state rows are hidden while their values are still written
                // further down.
                healthStateLayout.setVisibility(View.GONE);
                diseaseHistoryLayout.setVisibility(View.GONE);
                disabilityTypeLayout.setVisibility(View.GONE);
                bloodTypeLayout.setVisibility(View.GONE);
                // Each cell sits in its own try block, so a missing record blanks only that cell.
                // A null list throws NullPointerException and a list with no element 0 throws
                // IndexOutOfBoundsException; both are caught, the trace is printed and the cell
                // shows "".
                try {
                    eyes0YearView.setText(student.getEyes_list().get(0).getSchool_year() +
                            student.getEyes_list().get(0).getSchool_term());
                } catch (Exception e) {
                    e.printStackTrace();
                    eyes0YearView.setText("");
                }
                try {
                    // Vision is shown as left and right joined by "/", for example "L" and "R"
                    // give "L/R". A null side concatenates as the text "null".
                    eyes0VisionView.setText(student.getEyes_list().get(0).getLeft_vision() + "/" +
                            student.getEyes_list().get(0).getRight_vision());
                } catch (Exception e) {
                    e.printStackTrace();
                    eyes0VisionView.setText("");
                }
                try {
                    eyes0YearView2.setText(student.getEyes_list().get(0).getSchool_year() +
                            student.getEyes_list().get(0).getSchool_term());
                } catch (Exception e) {
                    e.printStackTrace();
                    eyes0YearView2.setText("");
                }
                try {
                    // An empty height shows blank, and a value gets the "厘米" suffix. When record 0
                    // is missing altogether the catch shows the bare suffix "厘米", so a missing
                    // record and an empty value look different.
                    eyes0HeightView.setText(TextUtils.isEmpty(student.getEyes_list().get(0).getHeight()) ? "" :
                            student.getEyes_list().get(0).getHeight() + "厘米");
                } catch (Exception e) {
                    e.printStackTrace();
                    eyes0HeightView.setText("厘米");
                }
                try {
                    // The same year-plus-term text is repeated beside each measurement row; year
                    // and term are joined with no separator.
                    eyes0YearView3.setText(student.getEyes_list().get(0).getSchool_year() +
                            student.getEyes_list().get(0).getSchool_term());
                } catch (Exception e) {
                    e.printStackTrace();
                    eyes0YearView3.setText("");
                }
                try {
                    // Weight uses the same rule as height with the "公斤" suffix: blank for an empty
                    // value, the bare suffix when the record is missing.
                    eyes0WeightView.setText(TextUtils.isEmpty(student.getEyes_list().get(0).getWeight()) ? "" :
                            student.getEyes_list().get(0).getWeight() + "公斤");
                } catch (Exception e) {
                    e.printStackTrace();
                    eyes0WeightView.setText("公斤");
                }
                // Index 1 is the second record. With a one-element list every index-1 cell hits
                // its catch: the year and vision cells show "", the height cell "厘米" and the
                // weight cell "公斤".
                try {
                    eyes1YearView.setText(student.getEyes_list().get(1).getSchool_year() +
                            student.getEyes_list().get(1).getSchool_term());
                } catch (Exception e) {
                    e.printStackTrace();
                    eyes1YearView.setText("");
                }
                try {
                    eyes1VisionView.setText(student.getEyes_list().get(1).getLeft_vision() + "/" +
                            student.getEyes_list().get(1).getRight_vision());
                } catch (Exception e) {
                    e.printStackTrace();
                    eyes1VisionView.setText("");
                }
                try {
                    eyes1YearView2.setText(student.getEyes_list().get(1).getSchool_year() +
                            student.getEyes_list().get(1).getSchool_term());
                } catch (Exception e) {
                    e.printStackTrace();
                    eyes1YearView2.setText("");
                }
                try {
                    eyes1HeightView.setText(TextUtils.isEmpty(student.getEyes_list().get(1).getHeight()) ? "" :
                            student.getEyes_list().get(1).getHeight() + "厘米");
                } catch (Exception e) {
                    e.printStackTrace();
                    eyes1HeightView.setText("厘米");
                }
                try {
                    eyes1YearView3.setText(student.getEyes_list().get(1).getSchool_year() +
                            student.getEyes_list().get(1).getSchool_term());
                } catch (Exception e) {
                    e.printStackTrace();
                    eyes1YearView3.setText("");
                }
                try {
                    // The ternary is inverted compared with the other weight cells but gives the
                    // same result: a suffixed value when non-empty, otherwise blank.
                    eyes1WeightView.setText(!TextUtils.isEmpty(student.getEyes_list().get(1).getWeight()) ?
                            (student.getEyes_list().get(1).getWeight() + "公斤") : "");
                } catch (Exception e) {
                    e.printStackTrace();
                    eyes1WeightView.setText("公斤");
                }
                // Each life-photo URL is passed both as the key and as the address; a slot with no
                // matching attachment passes just the directory prefix.
                ImageLoader.getInstance().display(context, lifePhoto1View, app.getSchoolOrRedirect().getSchool_id(),
                        lifePhoto1URL.toString(), lifePhoto1URL.toString(), BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.image_load_default));
                ImageLoader.getInstance().display(context, lifePhoto2View, app.getSchoolOrRedirect().getSchool_id(),
                        lifePhoto2URL.toString(), lifePhoto2URL.toString(), BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.image_load_default));
                ImageLoader.getInstance().display(context, lifePhoto3View, app.getSchoolOrRedirect().getSchool_id(),
                        lifePhoto3URL.toString(), lifePhoto3URL.toString(), BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.image_load_default));
                // These health values are written into rows hidden above, so they do not show in
                // five-section mode.
                healthStateView.setText(student.getHealth_state());
                diseaseHistoryView.setText(student.getDisease_history());
                disabilityTypeView.setText(student.getDisability_type());
                bloodTypeView.setText(student.getBlood_type());
                specialityView.setText(student.getSpeciality());
            }
        } else {
            // Every count other than five uses this seven-section binding. Indices 2 and 6 use
            // views that the inflation step looks up only when there are exactly seven titles.
            if (i == 0) {
                // Same photo handling as in five-section mode, but no rows are hidden.
                String photoURL = ApiRequests.studentPhotoUrl(student.getStudent_id(), app);
                ImageLoader.getInstance().display(context, photoView, app.getSchoolOrRedirect().getSchool_id(),
                        student.getStudent_id(), photoURL, BitmapFactory.decodeResource(context.getResources(), R.drawable.student_default_photo));
                studentNameView.setText(student.getStudent_name());
                pinyinView.setText(student.getName_pinyin());
                usedNameView.setText(student.getUsed_name());
                sexView.setText(student.getSex());
                classNameView.setText(student.getClass_name());
                seatNoView.setText(student.getSeat_no());
                schoolNoView.setText(student.getSchool_no());
                enterSchoolWayView.setText(student.getEnter_school_way());
                politicalStatusView.setText(student.getPolitical_status());
            } else if (i == 1) {
                // Section 2 shows every row here, including the GATQW row that five-section mode
                // hides and leaves empty.
                countryView.setText(student.getCountry());
                nationView.setText(student.getNation_name());
                birthPlaceView.setText(student.getBirth_place());
                birthDayView.setText(student.getBirth_day());
                idCardTypeView.setText(student.getIdcard_type_name());
                idCardView.setText(student.getIDCard());
                ImageLoader.getInstance().display(context, idCardCopyView, app.getSchoolOrRedirect().getSchool_id(),
                        IDCardCopyURL.toString(), IDCardCopyURL.toString(), BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.image_load_default));
                domicilePlaceView.setText(student.getDomicile_place());
                policeStationView.setText(student.getPolice_station());
                communityView.setText(student.getCommunity());
                ImageLoader.getInstance().display(context, householdRegisterView, app.getSchoolOrRedirect().getSchool_id(),
                        HouseholdRegisterURL.toString(), HouseholdRegisterURL.toString(),
                        BitmapFactory.decodeResource(context.getResources(), R.drawable.image_load_default));
                ImageLoader.getInstance().display(context, ownHouseholdPageView, app.getSchoolOrRedirect().getSchool_id(),
                        OwnHouseholdPageURL.toString(), OwnHouseholdPageURL.toString(),
                        BitmapFactory.decodeResource(context.getResources(), R.drawable.image_load_default));
                stayAtHomeView.setText(student.getIs_stay_at_home_children());
                onlyChildView.setText(student.getIs_only_child());
                // Set only in this mode; the five-section branch never writes this value.
                gatqwView.setText(student.getGatqw());
                applyFundingView.setText(student.getIs_need_apply_funding());
                enjoyHelpView.setText(student.getIs_enjoy_a_help());
                orphanView.setText(student.getIs_orphan());
                martyrView.setText(student.getIs_martyr_or_give_special_children());
                migrantView.setText(student.getIs_migrant_workers_children());
                valueView.setText(student.getIdcard_valid_period());
            } else if (i == 2) {
                // Up to three contacts are shown, one per slot in list order; slots beyond the
                // list size keep whatever the layout defines, and extra contacts are ignored. The
                // list must be non-null, because size() is called on it without a check.
                if (student.getContact_list().size() > 0) {
                    contact0NameView.setText(student.getContact_list().get(0).getName());
                    contact0TitleView.setText(student.getContact_list().get(0).getTitle());
                    contact0TelView.setText(student.getContact_list().get(0).getContact_tel());
                    contact0CardTypeView.setText(student.getContact_list().get(0).getCard_type());
                    contact0CardNoView.setText(student.getContact_list().get(0).getCard_no());
                    contact0WorkNatureView.setText(student.getContact_list().get(0).getWork_nature());
                    contact0WorkAddrView.setText(student.getContact_list().get(0).getWork_addr());
                }
                // The second contact's work address goes into workAddrView, the odd name for slot
                // 1's address view.
                if (student.getContact_list().size() > 1) {
                    contact1NameView.setText(student.getContact_list().get(1).getName());
                    contact1TitleView.setText(student.getContact_list().get(1).getTitle());
                    contact1TelView.setText(student.getContact_list().get(1).getContact_tel());
                    contact1CardTypeView.setText(student.getContact_list().get(1).getCard_type());
                    contact1CardNoView.setText(student.getContact_list().get(1).getCard_no());
                    contact1WorkNatureView.setText(student.getContact_list().get(1).getWork_nature());
                    workAddrView.setText(student.getContact_list().get(1).getWork_addr());
                }
                // A third slot is filled only when at least three contacts exist; a fourth or
                // later contact is never shown.
                if (student.getContact_list().size() > 2) {
                    contact2NameView.setText(student.getContact_list().get(2).getName());
                    contact2TitleView.setText(student.getContact_list().get(2).getTitle());
                    contact2TelView.setText(student.getContact_list().get(2).getContact_tel());
                    contact2CardTypeView.setText(student.getContact_list().get(2).getCard_type());
                    contact2CardNoView.setText(student.getContact_list().get(2).getCard_no());
                    contact2WorkNatureView.setText(student.getContact_list().get(2).getWork_nature());
                    contact2WorkAddrView.setText(student.getContact_list().get(2).getWork_addr());
                }
                // Low-income and address fields come straight from the Student with no formatting
                // and are set even when the contact list is empty.
                lowIncomeIdcardView.setText(student.getLow_income_idcard());
                lowIncomeCardTypeView.setText(student.getLow_income_card_type());
                presentAddrView.setText(student.getPresent_addr());
                mailingAddrView.setText(student.getMailing_addr());
                homeAddrView.setText(student.getHome_addr());
                postcodeView.setText(student.getPostcode());
                homePageAddrView.setText(student.getHome_page_addr());
            } else if (i == 3) {
                // All four enrollment fields are shown as stored, without units or formatting.
                enterSchoolTimeView.setText(student.getEnter_school_time());
                schoolNameView.setText(student.getSchool_name());
                signUpNoView.setText(student.getSign_up_no());
                midTermScoreView.setText(student.getMid_term_score());
            } else if (i == 4) {
                telNumView.setText(student.getTel_num());
                emailView.setText(student.getEmail());
                wechatView.setText(student.getWechat());
                qqView.setText(student.getQq());
                liveAtSchoolView.setText(student.getIs_live_at_school());
                // Same distance rule as in five-section mode: blank when empty, otherwise the
                // value with "公里" appended.
                goSchoolDistanceView.setText(TextUtils.isEmpty(student.getGo_school_distance()) ? "" :
                        (student.getGo_school_distance() + "公里"));
                goSchoolWayView.setText(TextUtils.isEmpty(student.getGo_school_way()) ? "" :
                        student.getGo_school_way());
            } else if (i == 5) {
                // Same per-cell try/catch rule as the five-section health branch; the order in
                // which cells are filled differs, but each cell's result depends only on its own
                // record and field.
                try {
                    eyes0YearView.setText(student.getEyes_list().get(0).getSchool_year() +
                            student.getEyes_list().get(0).getSchool_term());
                } catch (Exception e) {
                    e.printStackTrace();
                    eyes0YearView.setText("");
                }
                try {
                    eyes0VisionView.setText(student.getEyes_list().get(0).getLeft_vision() + "/" +
                            student.getEyes_list().get(0).getRight_vision());
                } catch (Exception e) {
                    e.printStackTrace();
                    eyes0VisionView.setText("");
                }
                try {
                    eyes1YearView.setText(student.getEyes_list().get(1).getSchool_year() +
                            student.getEyes_list().get(1).getSchool_term());
                } catch (Exception e) {
                    e.printStackTrace();
                    eyes1YearView.setText("");
                }
                try {
                    eyes1VisionView.setText(student.getEyes_list().get(1).getLeft_vision() + "/" +
                            student.getEyes_list().get(1).getRight_vision());
                } catch (Exception e) {
                    e.printStackTrace();
                    eyes1VisionView.setText("");
                }
                try {
                    eyes0YearView2.setText(student.getEyes_list().get(0).getSchool_year() +
                            student.getEyes_list().get(0).getSchool_term());
                } catch (Exception e) {
                    e.printStackTrace();
                    eyes0YearView2.setText("");
                }
                try {
                    eyes0HeightView.setText(TextUtils.isEmpty(student.getEyes_list().get(0).getHeight()) ? "" :
                            student.getEyes_list().get(0).getHeight() + "厘米");
                } catch (Exception e) {
                    e.printStackTrace();
                    eyes0HeightView.setText("厘米");
                }
                try {
                    eyes1YearView2.setText(student.getEyes_list().get(1).getSchool_year() +
                            student.getEyes_list().get(1).getSchool_term());
                } catch (Exception e) {
                    e.printStackTrace();
                    eyes1YearView2.setText("");
                }
                try {
                    eyes1HeightView.setText(TextUtils.isEmpty(student.getEyes_list().get(1).getHeight()) ? "" :
                            student.getEyes_list().get(1).getHeight() + "厘米");
                } catch (Exception e) {
                    e.printStackTrace();
                    eyes1HeightView.setText("厘米");
                }
                try {
                    eyes0YearView3.setText(student.getEyes_list().get(0).getSchool_year() +
                            student.getEyes_list().get(0).getSchool_term());
                } catch (Exception e) {
                    e.printStackTrace();
                    eyes0YearView3.setText("");
                }
                try {
                    eyes0WeightView.setText(TextUtils.isEmpty(student.getEyes_list().get(0).getWeight()) ? "" :
                            student.getEyes_list().get(0).getWeight() + "公斤");
                } catch (Exception e) {
                    e.printStackTrace();
                    eyes0WeightView.setText("公斤");
                }
                try {
                    eyes1YearView3.setText(student.getEyes_list().get(1).getSchool_year() +
                            student.getEyes_list().get(1).getSchool_term());
                } catch (Exception e) {
                    e.printStackTrace();
                    eyes1YearView3.setText("");
                }
                try {
                    eyes1WeightView.setText(TextUtils.isEmpty(student.getEyes_list().get(1).getWeight()) ? "" :
                            student.getEyes_list().get(1).getWeight() + "公斤");
                } catch (Exception e) {
                    e.printStackTrace();
                    eyes1WeightView.setText("公斤");
                }
                // The three life-photo slots are loaded the same way in both modes; an unmatched
                // slot requests the bare directory URL.
                ImageLoader.getInstance().display(context, lifePhoto1View, app.getSchoolOrRedirect().getSchool_id(),
                        lifePhoto1URL.toString(), lifePhoto1URL.toString(), BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.image_load_default));
                ImageLoader.getInstance().display(context, lifePhoto2View, app.getSchoolOrRedirect().getSchool_id(),
                        lifePhoto2URL.toString(), lifePhoto2URL.toString(), BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.image_load_default));
                ImageLoader.getInstance().display(context, lifePhoto3View, app.getSchoolOrRedirect().getSchool_id(),
                        lifePhoto3URL.toString(), lifePhoto3URL.toString(), BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.image_load_default));
                // Unlike five-section mode, these health rows remain visible, so their values
                // appear.
                healthStateView.setText(student.getHealth_state());
                diseaseHistoryView.setText(student.getDisease_history());
                disabilityTypeView.setText(student.getDisability_type());
                bloodTypeView.setText(student.getBlood_type());
                specialityView.setText(student.getSpeciality());
            } else if (i == 6) {
                // The library-card values are bound only when group 6 exists, which requires
                // exactly seven titles for its views to have been looked up.
                libraryCardNoView.setText(student.getLibrary_card_no());
                wisdomIdView.setText(student.getWisdomID());
                twoDimensionalCodeView.setText(student.getTwo_dimensional_code());
            }
        }
        // Returns the freshly inflated panel for each handled index; no holder or tag is attached,
        // so nothing on it is reused later.
        return view_1;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Child panels are display-only; returning false stops the list from treating a tap on a
        // panel as selecting that child.
        return false;
    }

    /**
     * Holds the header's arrow icon, title, hint and action views; one instance is created per
     * inflated header and stored in its tag so getGroupView can rebind a recycled header without
     * looking the views up again.
     */
    static class GroupHolder {
        ImageView icon;
        TextView title;
        TextView hint;
        TextView action;
    }
}
