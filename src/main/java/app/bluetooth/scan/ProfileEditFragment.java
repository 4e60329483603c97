/*
 * Lets the user edit birthdate, gender, height and weight for the device identified by mac, then
 * sends the result to the server. onCreateView reads the stored profile into the text fields and
 * into editedProfile, and wires each field to a wheel picker that writes its choice back into the
 * field as formatted text. On continue, hasProfileChanged parses the field texts into
 * editedProfile and compares them with savedProfile. Only a difference leads to
 * RetrofitCommonCalls.setProfile, and a success reply leads to finishEditing. onCreateView must
 * run before hasProfileChanged, because it creates binding and editedProfile.
 */
package app.bluetooth.scan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alrabex.pharaon.MainActivityV2;
import com.alrabex.pharaon.R;
import com.alrabex.pharaon.models.DiscoveredDevice;
import com.alrabex.pharaon.models.PharaonProfile;
import com.alrabex.pharaon.retrofit.RetrofitCommonCalls;
import com.alrabex.pharaon.retrofit.ServerResponse;

import app.common.core.logging.ErrorLogger;
import app.data.DeviceDataStore;
import app.ui.binding.UserDataBinding;
import com.bigkoo.pickerview.OptionsPickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Fragment to edit the user profile (birthdate, gender, height and weight) and send it to the server.
 */
public class ProfileEditFragment extends Fragment {

    //mac of the device related to the profile
    public String mac;
    //true if the fragment was opened from the pairing, false otherwise
    public boolean fromPairing;
    //binding of the view, initialized in onCreateView
    public UserDataBinding binding;
    //saved user profile in local storage
    public PharaonProfile savedProfile;
    //New user profile after edit the profile
    public PharaonProfile editedProfile;

    //picker dialog currently shown, null when none is open
    public OptionsPickerView optionsPicker;

    /**
     * The mac and the flag go into the arguments bundle, so they survive fragment recreation; the
     * keys must match the ones read back in onCreate.
     */
    public static ProfileEditFragment newInstance(String mac, boolean fromPairing) {
        ProfileEditFragment fragment = new ProfileEditFragment();
        Bundle args = new Bundle();
        args.putString("mac", mac);
        args.putBoolean("from_pairin", fromPairing);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are missing only when the fragment is built without newInstance; mac then
        // stays null and fromPairing false.
        if (getArguments() != null) {
            mac = getArguments().getString("mac");
            fromPairing = getArguments().getBoolean("from_pairin", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //Bind the view's input objects (e.g: buttons, text boxes, etc.)
        binding = UserDataBinding.inflate(getLayoutInflater(), container, false);
        //load the saved profile from local storage in memory
        savedProfile = DeviceDataStore.loadProfile(getContext());
        //initialize the temporal profile
        editedProfile = new PharaonProfile();

        //copy the heart rate alarms from the saved profile, or use the defaults
        if (savedProfile != null) {
            // The alarm limits are carried over so the profile sent to the server keeps them,
            // although hasProfileChanged never compares them.
            editedProfile.setAlarmMinHeartRate(savedProfile.getAlarmMinHeartRate());
            editedProfile.setAlarmMaxHeartRate(savedProfile.getAlarmMaxHeartRate());
        } else {
            // With no stored profile, the alarm limits start at 50 and 150.
            editedProfile.setAlarmMinHeartRate(50);
            editedProfile.setAlarmMaxHeartRate(150);
        }

        //if the profile exists, loads the saved data
        if (savedProfile != null) {
            // Each field is filled only when its saved value is set: null, UNDEFINED and -1 mark
            // unset values. Unset fields keep the layout's own text, which hasProfileChanged reads
            // as "no value".
            if (savedProfile.getBirthdate() != null) {
                binding.birthdayEditor.setText(savedProfile.getBirthdate());
                editedProfile.setBirthdate(savedProfile.getBirthdate());
            }

            if (savedProfile.getGender() != PharaonProfile.GENDER.UNDEFINED) {
                binding.genderEditor.setText(savedProfile.getGenderString());
                editedProfile.setGender(savedProfile.getGender());
            }

            if (savedProfile.getHeight() != -1) {
                // The profile keeps height in centimeters and the field shows meters;
                // hasProfileChanged multiplies by 100 to convert back.
                binding.heightEditor.setText(savedProfile.getHeight() / 100 + "");
                editedProfile.setHeight(savedProfile.getHeight());
            }

            if (savedProfile.getWeight() != -1) {
                binding.weightEditor.setText(savedProfile.getWeight() + "");
                editedProfile.setWeight(savedProfile.getWeight());
            }
        }

        binding.continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When nothing differs from the stored profile, no request is made and the screen
                // closes at once.
                if (hasProfileChanged()) {
                    // The button shows progress until one of the two callbacks clears it.
                    binding.continueButton.setProgress(true);
                    RetrofitCommonCalls.setProfile(
                            getContext(),
                            mac,
                            editedProfile,
                            new RetrofitCommonCalls.CommonCallListener() {
                                @Override
                                public void onSuccess(Object data) {
                                    // The user may have left the screen before the answer came.
                                    if (!isAdded()) return;
                                    // A status of 1 counts as success and closes the screen; any
                                    // other status shows a toast and leaves the user on the form
                                    // with the edited values.
                                    ServerResponse<String> response = (ServerResponse<String>) data;
                                    if (response.status == 1)
                                        finishEditing();
                                    else
                                        Toast.makeText(getContext(), "Error al enviar los datos al servidor", Toast.LENGTH_SHORT).show();

                                    // Progress is cleared on both the success and the rejected
                                    // path, so the button can be pressed again.
                                    binding.continueButton.setProgress(false);
                                }

                                @Override
                                public boolean onError(Throwable th) {
                                    if (!isAdded()) return false;
                                    Toast.makeText(getContext(), "Error: " + th.toString(), Toast.LENGTH_SHORT).show();
                                    binding.continueButton.setProgress(false);

                                    return false;
                                }
                            }
                    );
                } else finishEditing();
            }


        });

        binding.birthdayEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new picker and replaces the reference, so the field holds at
                // most the latest dialog.
                optionsPicker = new OptionsPickerView(getContext());
                Calendar calendar = new GregorianCalendar();

                ArrayList<String> year = new ArrayList<>();
                // Years run from 1920 up to, but not including, the current year. Position 0 is
                // 1920, which is why 1920 is subtracted below.
                for (int i = 1920; i < calendar.get(Calendar.YEAR); i++) {
                    year.add("" + i);
                }
                ArrayList<String> month = new ArrayList<>();
                for (int i = 1; i <= 12; i++) {
                    month.add("" + i);
                }
                ArrayList<String> day = new ArrayList<>();
                for (int i = 1; i <= 31; i++) {
                    day.add("" + i);
                }

                // The wheels are ordered day, month, year, matching the d/m/y text written by the
                // select listener below.
                optionsPicker.setPicker(day,month,year,false);

                String birthdate = binding.birthdayEditor.getText().toString();
                // The placeholder text means no date yet, and the picker then opens at its default
                // position. Otherwise the "d/m/y" text is turned into wheel indexes. For example
                // "5/3/1990" gives 4, 2 and 70.
                if(birthdate.compareToIgnoreCase(getString(R.string.empty_date)) != 0){
                    String values[] = birthdate.split("/");
                    optionsPicker.setSelectOptions(Integer.parseInt(values[0])-1,Integer.parseInt(values[1])-1,Integer.parseInt(values[2])-1920);
                }

                optionsPicker.setCyclic(false);
                optionsPicker.setTitle(getString(R.string.birthday));
                ((Button)optionsPicker.getSubmitButton()).setText(getString(R.string.ok));
                ((Button)optionsPicker.getCancelButton()).setText(getString(R.string.cancel));
                // This call comes after setCyclic(false), so its per-wheel setting is the one left
                // in place for the birthdate picker.
                optionsPicker.setCyclic(true, true, false);
                optionsPicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3) {
                        // The text is rebuilt from the selected list entries in the same d/m/y
                        // form that the parsing above and hasProfileChanged expect.
                        binding.birthdayEditor.setText(day.get(options1)+"/"+month.get(options2)+"/"+year.get(options3));
                        // The reference is dropped once a value is chosen; cancelling does not
                        // reach this listener.
                        optionsPicker = null;
                    }
                });
                optionsPicker.show();
            }
        });

        binding.genderEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsPicker = new OptionsPickerView(getContext());

                ArrayList<String> genders = new ArrayList<>();
                // The order of this list sets the index mapping used below: index 0 is UNDEFINED,
                // and each later index is the gender value plus one.
                genders.add(PharaonProfile.parseGenderInt(PharaonProfile.GENDER.UNDEFINED));
                genders.add(PharaonProfile.parseGenderInt(PharaonProfile.GENDER.FEMALE));
                genders.add(PharaonProfile.parseGenderInt(PharaonProfile.GENDER.MALE));
                genders.add(PharaonProfile.parseGenderInt(PharaonProfile.GENDER.OTHER));

                optionsPicker.setPicker(genders);

                //the picker index is the gender value shifted by one (-1 is the first option)
                int gender = PharaonProfile.parseGenderString(binding.genderEditor.getText().toString())+1;
                optionsPicker.setSelectOptions(gender);

                optionsPicker.setCyclic(false);
                optionsPicker.setTitle(getString(R.string.gender));

                ((Button)optionsPicker.getSubmitButton()).setText(getString(R.string.ok));
                ((Button)optionsPicker.getCancelButton()).setText(getString(R.string.cancel));

                optionsPicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3) {
                        // Index 0 puts the "gender" label back into the field rather than a gender
                        // name. Any other index is shifted back by one and turned into its display
                        // text, which hasProfileChanged later parses through setGender.
                        if(options1-1 == -1) binding.genderEditor.setText(getString(R.string.gender));
                        else binding.genderEditor.setText(PharaonProfile.parseGenderInt(options1-1));
                        optionsPicker = null;
                    }
                });
                optionsPicker.show();
            }
        });

        binding.heightEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsPicker = new OptionsPickerView(getContext());

                ArrayList<String> centimeters = new ArrayList<>();
                // Two wheels, meters 0 to 3 and centimeters 0 to 99, cover 0.00 to 3.99 m.
                for (int i = 0; i <= 99; i++){
                    centimeters.add(i+"");
                }
                ArrayList<String> meters = new ArrayList<>();
                for (int i = 0; i <= 3; i++){
                    meters.add(i+"");
                }

                optionsPicker.setPicker(meters,centimeters,false);

                // Height stays -1 when the field is empty or cannot be parsed; the exception is
                // logged and no wheel position is preset.
                double height = -1;
                try{
                    height = Double.parseDouble(binding.heightEditor.getText().toString());
                }catch (Exception e){
                    ErrorLogger.logException(e);
                }
                if(height > -1) {
                    // The value is split into whole meters and the rounded fraction. For example
                    // 1.75 gives meter 1 and centimeter round(0.75 * 100) = 75; rounding avoids 74
                    // from a fraction like 0.7499.
                    int meter = (int) height;
                    int centimeter = (int) Math.round((height % 1) * 100);

                    try {
                        // Any exception from presetting the wheels is logged, and the picker still
                        // opens.
                        optionsPicker.setSelectOptions(meter, centimeter);
                    } catch (Exception e) {
                        ErrorLogger.logException(e);
                    }
                }
                optionsPicker.setCyclic(false);
                optionsPicker.setTitle(getString(R.string.heigth));

                ((Button)optionsPicker.getSubmitButton()).setText(getString(R.string.ok));
                ((Button)optionsPicker.getCancelButton()).setText(getString(R.string.cancel));
                optionsPicker.setCyclic(true, true, false);
                optionsPicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3) {
                        // For example, wheels at 1 and 75 give 175 / 100.0 = 1.75, shown as
                        // "1.75". Replacing a comma keeps the text readable by Double.parseDouble
                        // under locales that format decimals with a comma.
                        double height = (options1*100+options2)/100.0;
                        binding.heightEditor.setText(String.format("%.2f",height).replace(",","."));
                        optionsPicker = null;
                    }
                });
                optionsPicker.show();
            }
        });

        binding.weightEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsPicker = new OptionsPickerView(getContext());

                // The kilogram wheel runs 0 to 180 and the tenths wheel 0 to 9, so weights from
                // 0.0 to 180.9 kg can be picked.
                ArrayList<String> tenths = new ArrayList<>();
                for(int i=0;i<=9;i++) tenths.add(i+"");
                ArrayList<String> kilograms = new ArrayList<>();
                for(int i=0;i<=180;i++) kilograms.add(i+"");

                optionsPicker.setPicker(kilograms,tenths,false);

                double w = -1;
                try{
                    w = Double.parseDouble(binding.weightEditor.getText().toString());
                }catch (Exception e){
                    ErrorLogger.logException(e);
                }

                // For example, 72.5 gives kg 72 and tenth round(0.5 * 10) = 5.
                if(w >-1){
                    int kg = (int)w;
                    int tenth = (int)Math.round((w%1)*10);

                    try{
                        optionsPicker.setSelectOptions(kg,tenth);
                    }catch (Exception e){
                        ErrorLogger.logException(e);
                    }
                }else{
                    // With no usable weight in the field, the picker opens at 90.0 kg.
                    optionsPicker.setSelectOptions(90,0);
                }

                optionsPicker.setCyclic(false);
                optionsPicker.setTitle(getString(R.string.weight));

                ((Button)optionsPicker.getSubmitButton()).setText(getString(R.string.ok));
                ((Button)optionsPicker.getCancelButton()).setText(getString(R.string.cancel));
                optionsPicker.setCyclic(true, true, false);
                optionsPicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3) {
                        // For example, wheels at 72 and 5 give 725 / 10.0 = 72.5, written as
                        // "72.5" with a dot whatever the locale.
                        double weight = (options1*10 + options2)/10.0;
                        binding.weightEditor.setText(String.format("%.1f",weight).replace(",","."));
                        optionsPicker = null;
                    }
                });
                optionsPicker.show();
            }
        });

        binding.syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored discovered device and the FCM token are sent as pairing info; the
                // continue button shows progress while the request runs.
                DiscoveredDevice dd = DeviceDataStore.loadDiscoveredDevice(getContext());
                String fcm = DeviceDataStore.loadFcmToken(getContext());
                binding.continueButton.setProgress(true);
                RetrofitCommonCalls.setPairingInfo(
                        getContext(),
                        dd.getMacAddress(),
                        fcm,
                        new RetrofitCommonCalls.CommonCallListener() {
                            @Override
                            public void onSuccess(Object result) {
                                // Success only clears the progress indicator; nothing else on
                                // screen changes.
                                binding.continueButton.setProgress(false);
                            }

                            @Override
                            public boolean onError(Throwable th) {
                                if (!isAdded()) return false;
                                binding.continueButton.setProgress(false);
                                Toast.makeText(getContext(), "Error al enviar los datos al servidor", Toast.LENGTH_SHORT).show();
                                return false;
                            }
                        }
                );
            }
        });

        return binding.getRoot();
    }

    /**
     * Reads the edit fields into the edited profile and compares it with the saved one.
     * @return True if the profile has been changed, false if not.
     */
    public final boolean hasProfileChanged(){

        //look if the birthday has been modified, and save the new value
        if(binding.birthdayEditor.getText().toString().compareToIgnoreCase(getString(R.string.empty_date)) != 0)
            editedProfile.setBirthdate(binding.birthdayEditor.getText().toString());
        else
            editedProfile.setBirthdate(null);
        //look if the weight has been modified, and save the new value
        if(binding.weightEditor.getText().length() > 0){
            try {
                // Text that cannot be parsed is stored as -1, the same unset marker used for an
                // empty field.
                editedProfile.setWeight(Double.parseDouble(binding.weightEditor.getText().toString()));
            }catch (Exception e){
                ErrorLogger.logException(e);
                editedProfile.setWeight(-1);
            }
        }else editedProfile.setWeight(-1);
        //look if the height has been modified, and save the new value
        if(binding.heightEditor.getText().length() > 0){
            try {
                // The field holds meters and the profile keeps whole centimeters; for example
                // "1.75" becomes 175.0, rounded so that "1.15" gives 115 and not 114.99...
                editedProfile.setHeight(Math.round(Double.parseDouble(binding.heightEditor.getText().toString()) * 100));
            }catch (Exception e){
                ErrorLogger.logException(e);
                editedProfile.setHeight(-1);
            }
        }else editedProfile.setHeight(-1);
        //look if the gender has been modified, and save the new value
        if(binding.genderEditor.getText().length() > 0) {
            try {
                // Gender text is mapped back to a value through the context's strings. If that
                // throws, the gender is treated as UNDEFINED.
                editedProfile.setGender(getContext(), binding.genderEditor.getText().toString());
            }catch (Exception e){
                ErrorLogger.logException(e);
                editedProfile.setGender(PharaonProfile.GENDER.UNDEFINED);
            }
        }else editedProfile.setGender(PharaonProfile.GENDER.UNDEFINED);

        //return true if the fields has been edited
        if(savedProfile == null) return true;
        else{
            // Birthdates are compared with null handled on each side and case ignored, so null
            // against a set date counts as a change.
            if(editedProfile.getBirthdate() == null) {
                if(savedProfile.getBirthdate() != null) return true;
            } else {
                if(savedProfile.getBirthdate() == null) return true;
                else if(editedProfile.getBirthdate().compareToIgnoreCase(savedProfile.getBirthdate()) != 0) return true;
            }

            // Weight and height are compared exactly. The pickers write fixed decimals, so a value
            // reloaded unchanged parses back to what was stored.
            if(editedProfile.getGender() != savedProfile.getGender()) return true;
            if(editedProfile.getWeight() != savedProfile.getWeight()) return true;
            if(editedProfile.getHeight() != savedProfile.getHeight()) return true;

        }

        // Reached only when every compared field matches, so continue skips the server call.
        return false;
    }

    //continues the pairing flow, or goes back when opened from elsewhere
    public final void finishEditing(){
        // The host activity must be MainActivityV2 for either branch to work.
        if(fromPairing) ((MainActivityV2)getActivity()).reconnectToDevice();
        else((MainActivityV2)getActivity()).onBackPressed();
    }
}
