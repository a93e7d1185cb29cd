/*
 * Drives an expandable list that shows one teacher's profile in five fixed sections, each group
 * having a single child built from the shared Teacher object. getGroupView draws each section
 * header and decides from leaderFlag, roleFlag and whether the signed-in user is this teacher
 * whether to show a missing-data hint. It also sets up the edit button, whose taps go through
 * openEditActivity to a per-section editing screen. getChildView inflates a section-specific
 * layout for group positions 0 to 4 and fills it from Teacher getters. It then hides chosen rows
 * when the viewer is neither the leader nor this teacher.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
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

import xzd.xiaozhida.com.Activity.SchoolManage.TeacherManagement.EditBasicInfoAct;
import xzd.xiaozhida.com.Activity.SchoolManage.TeacherManagement.EditContactAct;
import xzd.xiaozhida.com.Activity.SchoolManage.TeacherManagement.EditHouseInfoAct;
import xzd.xiaozhida.com.Activity.SchoolManage.TeacherManagement.EditOrgOthersAct;
import xzd.xiaozhida.com.Activity.SchoolManage.TeacherManagement.EditPostEducationAct;
import xzd.xiaozhida.com.Application.MyApplication;
import xzd.xiaozhida.com.R;
import xzd.xiaozhida.com.bean.Teacher;

@SuppressLint("InflateParams")
public class TeacherInfoAdapter extends BaseExpandableListAdapter {

    /**
     * Taken from the context's application object. It supplies the photo URL input, the school id
     * passed to the image loader, and the signed-in user's teacher id used in every permission
     * check.
     */
    private final MyApplication app;
    private final Teacher teacher;
    /**
     * Compared with "1" in both view methods and forwarded as the "ld" extra. It must be non-null
     * because equals is called on it directly.
     */
    private final String leaderFlag;
    /**
     * Consulted only when the viewer is neither leader nor this teacher; there, "1" enables the
     * edit button on group 4. Also forwarded as the "js" extra.
     */
    private final String roleFlag;
    Context context;
    /**
     * Header titles by position. Positions 0 to 4 select the identity, personal, work, employment
     * and contact holders in getChildView and the matching edit screens in openEditActivity.
     */
    List<String> groups;

    /**
     * Stores references only; no view work happens until the list asks for groups or children.
     */
    public TeacherInfoAdapter(Context context, List<String> groups, Teacher teacher, String leaderFlag, String roleFlag) {
        this.context = context;
        this.groups = groups;
        this.teacher = teacher;
        this.leaderFlag = leaderFlag;
        this.roleFlag = roleFlag;
        // The cast requires the application object to be a MyApplication; any other Application
        // class fails here with ClassCastException.
        app = (MyApplication) context.getApplicationContext();
    }

    @Override
    public int getGroupCount() {
        // A null list yields zero groups. getGroup and getGroupView index the list directly, so
        // they are only reached when it is non-null.
        return groups != null ? groups.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each section has exactly one child row, which holds that section's whole form.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // All children share the one Teacher, so both positions are ignored.
        return teacher;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are bare positions, which shift whenever the group list changes, so they are
        // reported as unstable.
        return false;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getChildView(final int groupPosition,
                             final int childPosition, final boolean isLastChild, View convertView, ViewGroup parent) {
        IdentityHolder identityHolder = null;
        //基本信息
        PersonalHolder personalHolder = null;
        WorkHolder workHolder = null;
        //人事信息
        EmploymentHolder employmentHolder = null;
        //联系方式
        ContactHolder contactHolder = null;

        // Each branch below inflates a fresh layout instead of reusing convertView, because the
        // five sections use different layouts and holder types. A position above 4 matches no
        // branch, and convertView is returned as it came.
        View view = convertView;
        //获取身份信息item
        if (groupPosition == 0) {
            identityHolder = new IdentityHolder();
            // Inflating with a null parent drops the XML root's layout parameters. The class-level
            // SuppressLint silences lint's warning about this.
            view = LayoutInflater.from(context).inflate(R.layout.item_teacherinfo_identity, null);
            identityHolder.headImage = view.findViewById(R.id.item_teacherinfo_identity_head_iv);
            identityHolder.industryNo = view.findViewById(R.id.item_teacherinfo_identity_num_tv);
            identityHolder.name = view.findViewById(R.id.view_teacherinfo_group_title_tv);
            identityHolder.age = view.findViewById(R.id.item_teacherinfo_identity_age_tv);
            identityHolder.oldName = view.findViewById(R.id.item_teacherinfo_identity_oldname_tv);
            identityHolder.sex = view.findViewById(R.id.item_teacherinfo_identity_sex_tv);
            identityHolder.political = view.findViewById(R.id.item_teacherinfo_identity_political_tv);
            identityHolder.health = view.findViewById(R.id.item_teacherinfo_identity_health_tv);
            identityHolder.healthRow = view.findViewById(R.id.item_teacherinfo_identity_edit_tv);
            view.setTag(identityHolder);
        }
        //获取基本信息item
        else if (groupPosition == 1) {
            personalHolder = new PersonalHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_teacherinfo_personal, null);
            personalHolder.birthDate = view.findViewById(R.id.item_teacherinfo_personal_dob_tv);
            personalHolder.birthPlace = view.findViewById(R.id.item_teacherinfo_personal_pob_tv);
            personalHolder.nationality = view.findViewById(R.id.item_teacherinfo_personal_nal_tv);
            personalHolder.documentType = view.findViewById(R.id.item_teacherinfo_personal_cft_tv);
            personalHolder.documentNum = view.findViewById(R.id.item_teacherinfo_personal_cfn_tv);
            personalHolder.otherBirthPlace = view.findViewById(R.id.item_teacherinfo_personal_ocp_tv);
            personalHolder.nation = view.findViewById(R.id.item_teacherinfo_personal_edn_tv);
            personalHolder.homeAddress = view.findViewById(R.id.item_teacherinfo_personal_addr_tv);
            personalHolder.maritalStatus = view.findViewById(R.id.item_teacherinfo_personal_mrs_tv);
            personalHolder.birthDateRow = view.findViewById(R.id.item_teacherinfo_personal_dob_ll);
            personalHolder.birthPlaceRow = view.findViewById(R.id.item_teacherinfo_personal_cft_ll);
            personalHolder.nationalityRow = view.findViewById(R.id.item_teacherinfo_personal_cfn_ll);
            personalHolder.documentTypeRow = view.findViewById(R.id.item_teacherinfo_personal_ocp_ll);
            personalHolder.documentNumRow = view.findViewById(R.id.item_teacherinfo_personal_edn_ll);
            personalHolder.maritalStatusRow = view.findViewById(R.id.item_teacherinfo_personal_edit_ll);

            view.setTag(personalHolder);
        }
        //获取工作信息item
        else if (groupPosition == 2) {
            workHolder = new WorkHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_teacherinfo_work, null);
            workHolder.firstLifePhoto = view.findViewById(R.id.item_teacherinfo_work_life_iv01);
            workHolder.secondLifePhoto = view.findViewById(R.id.item_teacherinfo_work_life_iv02);
            workHolder.thirdLifePhoto = view.findViewById(R.id.item_teacherinfo_work_life_iv03);
            workHolder.firstDept = view.findViewById(R.id.item_teacherinfo_work_dpt01_tv);
            workHolder.secondDept = view.findViewById(R.id.item_teacherinfo_work_dpt02_tv);
            workHolder.admissionTime = view.findViewById(R.id.item_teacherinfo_work_adt_tv);
            workHolder.workTime = view.findViewById(R.id.item_teacherinfo_work_wk_tv);
            workHolder.postStatus = view.findViewById(R.id.item_work_currentoccupation_tv);
            workHolder.specialty = view.findViewById(R.id.item_teacherinfo_work_skill_tv);
            workHolder.motto = view.findViewById(R.id.item_teacherinfo_work_wish_tv);
            workHolder.admissionTimeRow = view.findViewById(R.id.item_teacherinfo_work_adt_ll);
            workHolder.workTimeRow = view.findViewById(R.id.item_teacherinfo_work_wk_ll);
            workHolder.postStatusRow = view.findViewById(R.id.item_teacherinfo_work_edit_ll);
            view.setTag(workHolder);
        }
        //获取人事信息item
        else if (groupPosition == 3) {
            employmentHolder = new EmploymentHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_teacherinfo_employment, null);
            employmentHolder.staffSource = view.findViewById(R.id.item_teacherinfo_employment_outGoingFlag_tv);
            employmentHolder.staffCategory = view.findViewById(R.id.item_teacherinfo_employment_teaching_staff_category_tv);
            employmentHolder.whetherAt = view.findViewById(R.id.item_teacherinfo_employment_admin_duty_tv);
            employmentHolder.employPersons = view.findViewById(R.id.item_teacherinfo_employment_industry_tv);
            employmentHolder.signContract = view.findViewById(R.id.item_teacherinfo_employment_labourFlag_tv);
            employmentHolder.isFull = view.findViewById(R.id.item_teacherinfo_employment_isFull_tv);
            employmentHolder.isEducation = view.findViewById(R.id.item_teacherinfo_employment_isCertificate_tv);
            employmentHolder.isCertificate = view.findViewById(R.id.item_teacherinfo_employment_ability_tv);
            employmentHolder.abilityApply = view.findViewById(R.id.item_teacherinfo_employment_isNormal_tv);
            employmentHolder.isNormal = view.findViewById(R.id.item_teacherinfo_employment_isParticipate_tv);
            employmentHolder.isParticipate = view.findViewById(R.id.item_teacherinfo_employment_participate_start_time_tv);
            employmentHolder.participateStart = view.findViewById(R.id.item_teacherinfo_employment_participate_end_time_tv);
            employmentHolder.participateEnd = view.findViewById(R.id.item_teacherinfo_employment_isSpecial_tv);
            employmentHolder.isSpecialTeacher = view.findViewById(R.id.item_teacherinfo_employment_isPsychological_tv);
            employmentHolder.isBackbone = view.findViewById(R.id.item_teacherinfo_employment_isBackbone_tv);
            employmentHolder.isPsychological = view.findViewById(R.id.item_teacherinfo_employment_category_tv);

            employmentHolder.staffSourceRow = view.findViewById(R.id.item_teacherinfo_employment_outGoingFlag_ll);
            employmentHolder.staffCategoryRow = view.findViewById(R.id.item_teacherinfo_employment_teaching_staff_category_ll);
            employmentHolder.whetherAtRow = view.findViewById(R.id.item_teacherinfo_employment_admin_duty_ll);
            employmentHolder.employPersonsRow = view.findViewById(R.id.item_teacherinfo_employment_industry_ll);
            employmentHolder.signContractRow = view.findViewById(R.id.item_teacherinfo_employment_labourFlag_ll);
            employmentHolder.isFullRow = view.findViewById(R.id.item_teacherinfo_employment_isFull_ll);
            employmentHolder.isEducationRow = view.findViewById(R.id.item_teacherinfo_employment_isCertificate_ll);
            employmentHolder.isCertificateRow = view.findViewById(R.id.item_teacherinfo_employment_ability_ll);
            employmentHolder.abilityApplyRow = view.findViewById(R.id.item_teacherinfo_employment_isNormal_ll);
            employmentHolder.isNormalRow = view.findViewById(R.id.item_teacherinfo_employment_isParticipate_ll);
            employmentHolder.isParticipateRow = view.findViewById(R.id.item_teacherinfo_employment_participate_start_time_ll);
            employmentHolder.participateStartRow = view.findViewById(R.id.item_teacherinfo_employment_participate_end_time_ll);
            employmentHolder.participateEndRow = view.findViewById(R.id.item_teacherinfo_employment_isSpecial_ll);
            employmentHolder.isBackboneRow = view.findViewById(R.id.item_teacherinfo_employment_category_ll);
            view.setTag(employmentHolder);
        }
        //联系方式item
        else if (groupPosition == 4) {
            contactHolder = new ContactHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_teacherinfo_contact, null);
            contactHolder.phone1 = view.findViewById(R.id.item_teacherinfo_contact_phone1_tv);
            contactHolder.phone2 = view.findViewById(R.id.item_teacherinfo_contact_phone2_tv);
            contactHolder.fixedTelephone = view.findViewById(R.id.item_teacherinfo_contact_fixed_telephone_tv);
            contactHolder.email = view.findViewById(R.id.item_teacherinfo_contact_email_tv);
            contactHolder.wx = view.findViewById(R.id.item_teacherinfo_contact_wx_tv);
            contactHolder.qq = view.findViewById(R.id.item_teacherinfo_contact_qq_tv);
            contactHolder.expiredDate = view.findViewById(R.id.item_teacherinfo_contact_exdate_tv);
            view.setTag(contactHolder);
        }

        // The fill block and the visibility block test groupPosition exactly as the inflate block
        // did. That is what keeps each dereference on the one holder created above, while the
        // other four stay null.
        if (groupPosition == 0) {
            identityHolder.industryNo.setText(teacher.getIndustry_no());
            identityHolder.name.setText(teacher.getTeacher_name());
            identityHolder.oldName.setText(teacher.getTeacher_old_name());
            identityHolder.age.setText(teacher.getAge());
            identityHolder.sex.setText(teacher.getSex());
            identityHolder.political.setText(teacher.getPolitical_landscape());
            identityHolder.health.setText(teacher.getHealth());

            // The photo URL is built from the teacher id and app state. The loader also receives
            // the school id, the teacher id and a bitmap decoded from the default head drawable.
            String heipath = ApiRequests.teacherPhotoUrl(
                    teacher.getTeacher_id(), app);
            ImageLoader.getInstance().display(context,
                    identityHolder.headImage, app.getSchoolOrRedirect().getSchool_id(), teacher.getTeacher_id(), heipath,
                    BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.selector_default_head));

        } else if (groupPosition == 1) {
            // Personal texts are filled for every viewer. Restricted rows are removed afterwards
            // by visibility, not by leaving their text unset.
            personalHolder.birthDate.setText(teacher.getDate_birth());
            personalHolder.birthPlace.setText(teacher.getPlace_birth());
            personalHolder.nationality.setText(teacher.getNationality());
            personalHolder.documentType.setText(teacher.getDocument_type());
            personalHolder.documentNum.setText(teacher.getDocument_num());
            personalHolder.otherBirthPlace.setText(teacher.getPlace_birth());
            personalHolder.nation.setText(teacher.getNational());
            personalHolder.homeAddress.setText(teacher.getHome_address());
            personalHolder.maritalStatus.setText(teacher.getMarital_status());
        } else if (groupPosition == 2) {
            // A department line reads "dept/office": "Math" and "Grade 7" give "Math/Grade 7". It
            // is shown only when the entry exists and both parts are non-empty; otherwise the text
            // is cleared. getDept_list() must be non-null.
            if (teacher.getDept_list().size() > 0
                    && !TextUtils.isEmpty(teacher.getDept_list().get(0).getDept_name())
                    && !TextUtils.isEmpty(teacher.getDept_list().get(0).getOffice_name())) {
                workHolder.firstDept.setText(teacher.getDept_list().get(0).getDept_name() + "/" + teacher.getDept_list().get(0).getOffice_name());
            } else {
                workHolder.firstDept.setText("");
            }
            // Same rule for the second entry. Entries past index 1 are never shown.
            if (teacher.getDept_list().size() > 1
                    && !TextUtils.isEmpty(teacher.getDept_list().get(1).getDept_name())
                    && !TextUtils.isEmpty(teacher.getDept_list().get(1).getOffice_name())) {
                workHolder.secondDept.setText(teacher.getDept_list().get(1).getDept_name() + "/" + teacher.getDept_list().get(1).getOffice_name());
            } else {
                workHolder.secondDept.setText("");
            }
            workHolder.admissionTime.setText(teacher.getAdmission_time());
            workHolder.workTime.setText(teacher.getWork_time());
            workHolder.postStatus.setText(teacher.getPost_status());
            workHolder.specialty.setText(teacher.getSpecialty());
            workHolder.motto.setText(teacher.getMotto());

            // Up to three life photos fill the three ImageViews in order. A path is picdir plus
            // the photo name, so "/p/" and "a.jpg" give "/p/a.jpg". The fourth loader argument
            // prefixes the slot index, so "a.jpg" in slot 0 passes "0a.jpg" and in slot 1 passes
            // "1a.jpg". A missing photo leaves its ImageView as the layout defines it.
            if (teacher.getLife_photos().size() > 0) {
                String path01 = teacher.getPicdir() + teacher.getLife_photos().get(0).getName();
                ImageLoader.getInstance().display(context,
                        workHolder.firstLifePhoto, app.getSchoolOrRedirect().getSchool_id(), "0" + teacher.getLife_photos().get(0).getName(), path01,
                        BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.selector_default_other_01));
            }

            if (teacher.getLife_photos().size() > 1) {
                String path02 = teacher.getPicdir() + teacher.getLife_photos().get(1).getName();

                ImageLoader.getInstance().display(context,
                        workHolder.secondLifePhoto, app.getSchoolOrRedirect().getSchool_id(), "1" + teacher.getLife_photos().get(1).getName(), path02,
                        BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.selector_default_other_01));
            }
            // Photos past the third are ignored.
            if (teacher.getLife_photos().size() > 2) {
                String path03 = teacher.getPicdir() + teacher.getLife_photos().get(2).getName();
                ImageLoader.getInstance().display(context,
                        workHolder.thirdLifePhoto, app.getSchoolOrRedirect().getSchool_id(), "2" + teacher.getLife_photos().get(2).getName(), path03,
                        BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.selector_default_other_01));
            }
        } else if (groupPosition == 3) {
            // Each employment text comes from the Teacher getter of the same meaning. The
            // visibility pass below may still hide the containing rows.
            employmentHolder.staffSource.setText(teacher.getStaff_source());
            employmentHolder.staffCategory.setText(teacher.getTeaching_staff_category());
            employmentHolder.whetherAt.setText(teacher.getWhether_at());
            employmentHolder.employPersons.setText(teacher.getEmploy_persons());
            employmentHolder.signContract.setText(teacher.getSign_contract());
            employmentHolder.isFull.setText(teacher.getIs_full());
            employmentHolder.isEducation.setText(teacher.getIs_education());
            employmentHolder.isCertificate.setText(teacher.getIs_certificate());
            employmentHolder.abilityApply.setText(teacher.getAbility_apply());
            employmentHolder.isNormal.setText(teacher.getIs_normal());
            employmentHolder.isParticipate.setText(teacher.getIs_participate());
            employmentHolder.participateStart.setText(teacher.getParticipate_start_time());
            employmentHolder.participateEnd.setText(teacher.getParticipate_end_time());
            employmentHolder.isSpecialTeacher.setText(teacher.getIs_special_teacher());
            employmentHolder.isBackbone.setText(teacher.getIs_backbone_teachers());
            employmentHolder.isPsychological.setText(teacher.getIs_psychological_teachers());
        } else if (groupPosition == 4) {
            // Contact texts are set for every viewer. Access to this section differs only through
            // the header's edit button in getGroupView.
            contactHolder.phone1.setText(teacher.getPhone1());
            contactHolder.phone2.setText(teacher.getPhone2());
            contactHolder.fixedTelephone.setText(teacher.getFixed_telephone());
            contactHolder.email.setText(teacher.getE_mail());
            contactHolder.wx.setText(teacher.getWx());
            contactHolder.qq.setText(teacher.getQq());
            contactHolder.expiredDate.setText(teacher.getExpired_date());
        }

        //组长或自己 可编辑  其他人不可编辑
        if (groupPosition == 0) {
            // The leader flag is tested first. Only when it is not "1" is the signed-in teacher's
            // id compared with this teacher's, and that id must be non-null.
            if (leaderFlag.equals("1") || app.getUserOrRedirect().getTeacher_id().equals(teacher.getTeacher_id())) {

            } else {
                identityHolder.healthRow.setVisibility(View.GONE);
            }

        } else if (groupPosition == 1) {
            if (leaderFlag.equals("1") || app.getUserOrRedirect().getTeacher_id().equals(teacher.getTeacher_id())) {

            } else {
                personalHolder.birthDateRow.setVisibility(View.GONE);
                personalHolder.birthPlaceRow.setVisibility(View.GONE);
                personalHolder.nationalityRow.setVisibility(View.GONE);
                personalHolder.documentTypeRow.setVisibility(View.GONE);
                personalHolder.documentNumRow.setVisibility(View.GONE);
                personalHolder.maritalStatusRow.setVisibility(View.GONE);
            }
        } else if (groupPosition == 2) {
            if (leaderFlag.equals("1") || app.getUserOrRedirect().getTeacher_id().equals(teacher.getTeacher_id())) {

            } else {
                workHolder.admissionTimeRow.setVisibility(View.GONE);
                workHolder.workTimeRow.setVisibility(View.GONE);
                workHolder.postStatusRow.setVisibility(View.GONE);
            }
        } else if (groupPosition == 3) {
            if (leaderFlag.equals("1") || app.getUserOrRedirect().getTeacher_id().equals(teacher.getTeacher_id())) {

            } else {
                // Fourteen row containers are hidden here, one for each row field in
                // EmploymentHolder.
                employmentHolder.staffSourceRow.setVisibility(View.GONE);
                employmentHolder.staffCategoryRow.setVisibility(View.GONE);
                employmentHolder.whetherAtRow.setVisibility(View.GONE);
                employmentHolder.employPersonsRow.setVisibility(View.GONE);
                employmentHolder.signContractRow.setVisibility(View.GONE);
                employmentHolder.isFullRow.setVisibility(View.GONE);
                employmentHolder.isEducationRow.setVisibility(View.GONE);
                employmentHolder.isCertificateRow.setVisibility(View.GONE);
                employmentHolder.abilityApplyRow.setVisibility(View.GONE);
                employmentHolder.isNormalRow.setVisibility(View.GONE);
                employmentHolder.isParticipateRow.setVisibility(View.GONE);
                employmentHolder.participateStartRow.setVisibility(View.GONE);
                employmentHolder.participateEndRow.setVisibility(View.GONE);
                employmentHolder.isBackboneRow.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false makes the list treat the form rows as non-selectable items.
        return false;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(final int groupPosition,
                             boolean isExpand, View convertView, ViewGroup parent) {
        // Unlike getChildView, headers reuse convertView and its GroupHolder tag, since every
        // header shares one layout.
        View view = convertView;
        GroupHolder groupHolder;
        if (view == null) {
            groupHolder = new GroupHolder();
            view = LayoutInflater.from(context).inflate(R.layout.view_teacherinfo_group, null);
            groupHolder.expandIcon = view.findViewById(R.id.view_teacherinfo_group_isExpand_iv);
            groupHolder.title = view.findViewById(R.id.view_teacherinfo_group_title_tv);
            groupHolder.missingDataHint = view.findViewById(R.id.view_teacherinfo_group_item_data_tv);
            groupHolder.edit = view.findViewById(R.id.view_teacherinfo_group_edit_tv);
            view.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) view.getTag();
        }
        groupHolder.title.setText(groups.get(groupPosition));
        // Three viewer cases land in this branch: leader viewing own profile, leader viewing
        // someone else, and a non-leader viewing own profile. Anyone else goes to the final else.
        if (leaderFlag.equals("1") || app.getUserOrRedirect().getTeacher_id().equals(teacher.getTeacher_id())) {
            // Leader viewing own profile: the hint appears when a section's required fields are
            // empty. Group 0 needs name, sex and political landscape; group 1 never shows it;
            // group 2 needs admission and work time; group 3 needs four flags; any other position
            // checks e_mail, wx and qq.
            if (leaderFlag.equals("1") && app.getUserOrRedirect().getTeacher_id().equals(teacher.getTeacher_id())) {
                //第一条数据判断
                if (groupPosition == 0) {
                    if (TextUtils.isEmpty(teacher.getTeacher_name()) || TextUtils.isEmpty(teacher.getSex())
                            || TextUtils.isEmpty(teacher.getPolitical_landscape())) {
                        groupHolder.missingDataHint.setVisibility(View.VISIBLE);
                    } else {
                        groupHolder.missingDataHint.setVisibility(View.INVISIBLE);
                    }
                    //第二条数据判断
                } else if (groupPosition == 1) {
                    groupHolder.missingDataHint.setVisibility(View.INVISIBLE);
                    //第三条数据判断
                } else if (groupPosition == 2) {
                    if (TextUtils.isEmpty(teacher.getAdmission_time()) || TextUtils.isEmpty(teacher.getWork_time())) {
                        groupHolder.missingDataHint.setVisibility(View.VISIBLE);
                    } else {
                        groupHolder.missingDataHint.setVisibility(View.INVISIBLE);
                    }
                    //第四条数据判断
                } else if (groupPosition == 3) {
                    if (TextUtils.isEmpty(teacher.getIs_education()) || TextUtils.isEmpty(teacher.getIs_certificate())
                            || TextUtils.isEmpty(teacher.getAbility_apply()) || TextUtils.isEmpty(teacher.getIs_psychological_teachers())) {
                        groupHolder.missingDataHint.setVisibility(View.VISIBLE);
                    } else {
                        groupHolder.missingDataHint.setVisibility(View.INVISIBLE);
                    }
                    //第五条数据判断
                } else {
                    if (TextUtils.isEmpty(teacher.getE_mail()) || TextUtils.isEmpty(teacher.getWx())
                            || TextUtils.isEmpty(teacher.getQq())) {
                        groupHolder.missingDataHint.setVisibility(View.VISIBLE);
                    } else {
                        groupHolder.missingDataHint.setVisibility(View.INVISIBLE);
                    }
                }
            } else if (leaderFlag.equals("1")) {
                groupHolder.missingDataHint.setVisibility(View.INVISIBLE);
            } else {
                // Reached only when the viewer is this teacher and not the leader. The checks
                // mirror the leader-self block case for case, so a change to the required fields
                // has to be made in both places.
                if (app.getUserOrRedirect().getTeacher_id().equals(teacher.getTeacher_id())) {
                    //第一条数据判断
                    if (groupPosition == 0) {
                        if (TextUtils.isEmpty(teacher.getTeacher_name()) || TextUtils.isEmpty(teacher.getSex())
                                || TextUtils.isEmpty(teacher.getPolitical_landscape())) {
                            groupHolder.missingDataHint.setVisibility(View.VISIBLE);
                        } else {
                            groupHolder.missingDataHint.setVisibility(View.INVISIBLE);
                        }
                        //第二条数据判断
                    } else if (groupPosition == 1) {
                        groupHolder.missingDataHint.setVisibility(View.INVISIBLE);
                        //第三条数据判断
                    } else if (groupPosition == 2) {
                        if (TextUtils.isEmpty(teacher.getAdmission_time()) || TextUtils.isEmpty(teacher.getWork_time())) {
                            groupHolder.missingDataHint.setVisibility(View.VISIBLE);
                        } else {
                            groupHolder.missingDataHint.setVisibility(View.INVISIBLE);
                        }
                        //第四条数据判断
                    } else if (groupPosition == 3) {
                        if (TextUtils.isEmpty(teacher.getIs_education()) || TextUtils.isEmpty(teacher.getIs_certificate())
                                || TextUtils.isEmpty(teacher.getAbility_apply()) || TextUtils.isEmpty(teacher.getIs_psychological_teachers())) {
                            groupHolder.missingDataHint.setVisibility(View.VISIBLE);
                        } else {
                            groupHolder.missingDataHint.setVisibility(View.INVISIBLE);
                        }
                        //第五条数据判断
                    } else {
                        if (TextUtils.isEmpty(teacher.getE_mail()) || TextUtils.isEmpty(teacher.getWx())
                                || TextUtils.isEmpty(teacher.getQq())) {
                            groupHolder.missingDataHint.setVisibility(View.VISIBLE);
                        } else {
                            groupHolder.missingDataHint.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        } else {
            // Neither leader nor this teacher: only group 4 with roleFlag "1" gets the edit
            // button. Its hint then shows when phone1 or the expired date is empty, and every
            // other header hides both views.
            if (groupPosition == 4 && roleFlag.equals("1")) {
                groupHolder.edit.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(teacher.getPhone1()) || TextUtils.isEmpty(teacher.getExpired_date())) {
                    groupHolder.missingDataHint.setVisibility(View.VISIBLE);
                } else {
                    groupHolder.missingDataHint.setVisibility(View.INVISIBLE);
                }
            } else {
                groupHolder.missingDataHint.setVisibility(View.INVISIBLE);
                groupHolder.edit.setVisibility(View.INVISIBLE);
            }
        }

        // The listener is replaced on every bind. A recycled header then opens the section for its
        // current position, not the one it was first built for.
        groupHolder.edit.setOnClickListener(v -> openEditActivity(groupPosition, v));

        // Expanded groups show expand_icon_white and collapsed ones show contract_icon_white. The
        // icon is set as the background, not the image source.
        int image = isExpand ? R.drawable.expand_icon_white : R.drawable.contract_icon_white;
        groupHolder.expandIcon.setBackgroundResource(image);
        return view;
    }

    /**
     * Maps a section position to its editing screen: 0 to EditBasicInfoAct, 1 to EditHouseInfoAct,
     * 2 to EditOrgOthersAct, 3 to EditPostEducationAct and 4 to EditContactAct.
     */
    private void openEditActivity(final int groupPosition, View view) {
        Intent intent = null;
        if (groupPosition == 0) {
            intent = new Intent(context, EditBasicInfoAct.class);
        } else if (groupPosition == 1) {
            intent = new Intent(context, EditHouseInfoAct.class);
        } else if (groupPosition == 2) {
            intent = new Intent(context, EditOrgOthersAct.class);
        } else if (groupPosition == 3) {
            intent = new Intent(context, EditPostEducationAct.class);
        } else if (groupPosition == 4) {
            intent = new Intent(context, EditContactAct.class);
        }
        // Positions outside 0 to 4 leave intent null and return without starting anything.
        if (intent == null) {
            return;
        }
        // The extras carry the teacher and both flags under the keys "teacher", "ld" and "js"; a
        // screen reading them has to use these same keys. putExtra accepts the teacher only as a
        // Serializable or Parcelable type.
        intent.putExtra("teacher", teacher);
        intent.putExtra("ld", leaderFlag);
        intent.putExtra("js", roleFlag);
        context.startActivity(intent);
    }

    /**
     * Header views, stored as the tag of a group view and read back when that view is recycled.
     */
    static class GroupHolder {
        ImageView expandIcon;
        TextView title;
        TextView missingDataHint;
        TextView edit;
    }

    /**
     * Views of section 0. healthRow is the only row hidden from other viewers.
     */
    static class IdentityHolder {
        ImageView headImage;
        TextView industryNo;
        TextView name;
        TextView age;
        TextView oldName;
        TextView sex;
        TextView political;
        TextView health;
        LinearLayout healthRow;
    }

    /**
     * Views of section 1. The six Row containers are what getChildView hides from viewers who are
     * neither leader nor this teacher, while the text fields are always filled.
     */
    static class PersonalHolder {
        LinearLayout birthDateRow;
        LinearLayout birthPlaceRow;
        LinearLayout nationalityRow;
        LinearLayout documentTypeRow;
        LinearLayout documentNumRow;
        LinearLayout maritalStatusRow;
        TextView birthDate;
        TextView birthPlace;
        TextView nationality;
        TextView documentType;
        TextView documentNum;
        TextView otherBirthPlace;
        TextView nation;
        TextView homeAddress;
        TextView maritalStatus;
    }

    /**
     * Views of section 2: three fixed photo slots, two department lines and five texts, of which
     * three rows can be hidden.
     */
    static class WorkHolder {

        LinearLayout admissionTimeRow;
        LinearLayout workTimeRow;
        LinearLayout postStatusRow;
        ImageView firstLifePhoto;
        ImageView secondLifePhoto;
        ImageView thirdLifePhoto;
        TextView firstDept;
        TextView secondDept;
        TextView admissionTime;
        TextView workTime;
        TextView postStatus;
        TextView specialty;
        TextView motto;
    }

    /**
     * Views of section 3: sixteen text fields filled from the Teacher, and fourteen row containers
     * hidden together for other viewers.
     */
    static class EmploymentHolder {

        LinearLayout staffSourceRow;
        LinearLayout staffCategoryRow;
        LinearLayout whetherAtRow;
        LinearLayout employPersonsRow;
        LinearLayout signContractRow;
        LinearLayout isFullRow;
        LinearLayout isEducationRow;
        LinearLayout isCertificateRow;
        LinearLayout abilityApplyRow;
        LinearLayout isNormalRow;
        LinearLayout isParticipateRow;
        LinearLayout participateStartRow;
        LinearLayout participateEndRow;
        LinearLayout isBackboneRow;
        TextView staffSource;
        TextView staffCategory;
        TextView whetherAt;
        TextView employPersons;
        TextView signContract;
        TextView isFull;
        TextView isEducation;
        TextView isCertificate;
        TextView abilityApply;
        TextView isNormal;
        TextView isParticipate;
        TextView participateStart;
        TextView participateEnd;
        TextView isSpecialTeacher;
        TextView isBackbone;
        TextView isPsychological;

    }

    /**
     * Views of section 4. It has no rows that getChildView hides.
     */
    static class ContactHolder {

        TextView phone1;
        TextView phone2;
        TextView fixedTelephone;
        TextView email;
        TextView wx;
        TextView qq;
        TextView expiredDate;
    }
}
