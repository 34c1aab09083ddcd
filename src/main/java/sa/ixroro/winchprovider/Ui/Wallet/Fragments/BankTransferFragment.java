/*
 * Lets the user report a bank transfer. It loads the receiving bank accounts into a spinner, shows
 * the chosen account's name, number, IBAN and logo with copy buttons, and collects the sender
 * name, amount, a receipt file and a confirmation tick. All data comes through an activity-scoped
 * BankTransferViewModel, which is fetched in onActivityCreated after onCreateView has bound the
 * views its observers write into. The receipt chooser dialog reports back only through the view
 * model's receiptImage LiveData. A submit sets isAwaitingResult, and the next onSendSuccess value
 * then either pops the screen with a done dialog or shows a toast.
 */
package sa.ixroro.winchprovider.Ui.Wallet.Fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.bumptech.glide.Glide;

import java.util.List;

import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Model.BanksAccount;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Messages.Fragments.ChoosePictureFragment;
import sa.ixroro.winchprovider.Ui.Wallet.ViewModel.BankTransferViewModel;
import sa.ixroro.winchprovider.Utils.FileUtils;
import sa.ixroro.winchprovider.Utils.InputValidatorHelper;
import sa.ixroro.winchprovider.Utils.MyApplication;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;
import sa.ixroro.winchprovider.Widget.NoInternet;

public class BankTransferFragment extends Fragment implements View.OnClickListener {
  private BankTransferViewModel mViewModel;
  private Spinner bankSpinner;
  private EditText etLastDigits, etSenderName, etAmount;
  private TextView
      tvIban,
      tvLastDigits,
      tvAccountNum,
      tvAccountName,
      tvToBank,
      tvHintBank,
      tvSenderName,
      labelIban,
      labelAccountName,
      labelAccountNum,
      tvTittle,
      tvReceiptPicture,
      tvReceiptHint,
      tvFileName;
  private Button btnSend;
  private RelativeLayout selectImage;
  private LinearLayout llAddReceiptPicture;
  private RelativeLayout rlReceiptPicture, rlImageReceiptPicture;
  private ImageView ivReceipt, ivBankLogo, icRemoveReceipt, icCopyNum, icCopyIban, icFileOption;
  private CheckBox checkBoxConfirm;
  private ArrayAdapter<BanksAccount> mBanksAccountSpinnerAdapter;
  private CustomProgressBar progressBar;
  private NoInternet noInternet;
  /**
   * Set true only when receiptImage delivers a non-null Uri and false when it delivers null;
   * sendBankTransfer will not submit while it is false.
   */
  private Boolean isLoadReceipt = false;
  private static final int PICK_IMAGE_RECEIPT = 0;
  View view;
  /**
   * Account currently chosen in the spinner, replaced on every selection; it stays null until the
   * adapter has items and one is selected, which sendBankTransfer checks before sending.
   */
  BanksAccount bank;
  /**
   * Set to "image" or "pdf" together with urlDoc in observeImageReceipt, and both are passed on
   * when the transfer is sent.
   */
  String docType;
  String urlDoc;
  String urlImage;
  AlertDialog mDialog;
  boolean isLoadImage;
  /**
   * A LiveData hands its latest value to each new observer, so without this flag a result kept
   * from an earlier submit would pop the screen again as soon as onSendSuccess is observed.
   */
  private boolean isAwaitingResult;

  public static BankTransferFragment newInstance() {
    return new BankTransferFragment();
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.bank_transfer_fragment, container, false);
    // Keyboard handling is attached to the layout's root parent view rather than to individual
    // inputs.
    View focus = view.findViewById(R.id.parent);
    Utils.setupUIForKeyBoard(focus, getActivity());
    // Needed for onCreateOptionsMenu to be called for this fragment.
    setHasOptionsMenu(true);
    initView(view);
    // Stays visible until observeBanks receives either the account list or an error, both of which
    // hide it.
    progressBar.setVisibility(View.VISIBLE);

    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Scoped to the activity, so the instance and its LiveData outlive this fragment's view and
    // hold values across visits to this screen.
    mViewModel = new ViewModelProvider(getActivity()).get(BankTransferViewModel.class);
    observeBanks();
    observeImageReceipt();
    observeOnSuccess();
    // The account list then arrives through bankAccounts() or onError(), both observed just above.
    mViewModel.getBankAccounts();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // Clears items added by others, so only the owner home action is shown, and only for the
    // "owners" user type.
    menu.clear();
    if (MyApplication.UserType().equals("owners")) {
      getActivity().getMenuInflater().inflate(R.menu.owner_home, menu);
      final MenuItem menuItemOwner = menu.findItem(R.id.action_owner_home);
      // A custom action view takes clicks itself instead of the menu item, so the listener
      // forwards to onOptionsItemSelected by hand and then navigates to the owner home.
      menuItemOwner
          .getActionView()
          .setOnClickListener(
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  onOptionsItemSelected(menuItemOwner);
                  Navigation.findNavController(view)
                      .navigate(R.id.action_global_homeOwnerFragment);
                }
              });
    }
  }

  private void initView(View view) {
    noInternet = view.findViewById(R.id.no_internet);
    progressBar = view.findViewById(R.id.bar);
    tvTittle = view.findViewById(R.id.tv_tittle);
    tvToBank = view.findViewById(R.id.tv_to_bank);
    tvFileName = view.findViewById(R.id.tv_file_name);
    tvHintBank = view.findViewById(R.id.tv_hint_bank);
    labelAccountName = view.findViewById(R.id.label_account_name);
    tvAccountName = view.findViewById(R.id.tv_account_name);
    labelAccountNum = view.findViewById(R.id.label_account_num);
    tvAccountNum = view.findViewById(R.id.tv_account_num);
    labelIban = view.findViewById(R.id.label_iban);
    tvIban = view.findViewById(R.id.tv_iban);
    tvLastDigits = view.findViewById(R.id.tv_last_digits);
    tvSenderName = view.findViewById(R.id.tv_sender_name);
    tvReceiptPicture = view.findViewById(R.id.tv_receipt_picture);
    tvReceiptHint = view.findViewById(R.id.tv_receipt_hint);
    etLastDigits = view.findViewById(R.id.et_last_digits);
    etSenderName = view.findViewById(R.id.et_sender_name);
    etAmount = view.findViewById(R.id.et_amount);
    selectImage = view.findViewById(R.id.selectImage);
    icRemoveReceipt = view.findViewById(R.id.ic_remove_receipt_picture);
    ivReceipt = view.findViewById(R.id.iv_receipt_picture);
    icFileOption = view.findViewById(R.id.ic_file_option);
    icCopyNum = view.findViewById(R.id.icCopyNum);
    icCopyIban = view.findViewById(R.id.icCopyIban);
    rlReceiptPicture = view.findViewById(R.id.rl_receipt_picture);
    rlImageReceiptPicture = view.findViewById(R.id.rl_image_receipt_picture);
    llAddReceiptPicture = view.findViewById(R.id.ll_add_receipt_picture);
    rlReceiptPicture.setOnClickListener(this);
    icRemoveReceipt.setOnClickListener(this);
    selectImage.setOnClickListener(this);
    icCopyNum.setOnClickListener(this);
    icCopyIban.setOnClickListener(this);

    ivBankLogo = view.findViewById(R.id.iv_bank_logo);
    checkBoxConfirm = view.findViewById(R.id.checkBox_confirm);
    btnSend = view.findViewById(R.id.btn_send);
    bankSpinner = view.findViewById(R.id.bank_spinner);
    // Starts empty and is filled in observeBanks; ArrayAdapter uses each BanksAccount's toString
    // for the row text.
    mBanksAccountSpinnerAdapter =
        new ArrayAdapter<>(getContext(), R.layout.support_simple_spinner_dropdown_item);
    bankSpinner.setAdapter(mBanksAccountSpinnerAdapter);
    listenerSpinnerBank();
    btnSend.setOnClickListener(this);
  }

  private void listenerSpinnerBank() {

    bankSpinner.setOnItemSelectedListener(
        new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Each selection replaces bank and refreshes the details that the copy icons read
            // from, plus the logo, which shows a grey placeholder while Glide loads it.
            bank = mBanksAccountSpinnerAdapter.getItem(position);
            tvAccountName.setText(bank.getAccountName());
            tvAccountNum.setText(bank.getAccountNum());
            tvIban.setText(bank.getIban());
            Glide.with(getContext())
                .load(bank.getImg())
                .placeholder(R.color.grey_background)
                .into(ivBankLogo);
          }

          @Override
          public void onNothingSelected(AdapterView<?> parent) {}
        });
  }

  /**
   * Checks run in a fixed order and stop at the first failure: name must be non-empty and pass
   * isPersonName, amount must be non-empty, a receipt must be loaded, and the box must be ticked.
   * For example, a valid name with an empty amount puts the error on etAmount and sends nothing.
   * The amount is only checked for emptiness and is sent as the raw string.
   */
  private void sendBankTransfer() {
    String amount = etAmount.getText().toString();
    String senderName = etSenderName.getText().toString();
    if (InputValidatorHelper.isNullOrEmpty(senderName)
        || !InputValidatorHelper.isPersonName(senderName)) {
      etSenderName.requestFocus();
      etSenderName.setError(getString(R.string.valid_name));
      return;
    } else if (InputValidatorHelper.isNullOrEmpty(amount)) {
      etAmount.requestFocus();
      etAmount.setError(getString(R.string.please_enter_amount));
      return;
    } else if (!isLoadReceipt) {
      Toast.makeText(getContext(), getString(R.string.please_add_image_receipt), Toast.LENGTH_SHORT)
          .show();
      return;
    } else if (!checkBoxConfirm.isChecked()) {
      Toast.makeText(getContext(), getString(R.string.please_confirm_bank_transfer), Toast.LENGTH_SHORT)
          .show();
      return;
    }
    // Without a selected account there is no id to send, so it returns before the progress bar is
    // shown.
    if (bank == null) return;
    progressBar.setVisibility(View.VISIBLE);
    // Must be set before the call, so that the result this request produces is accepted by
    // observeOnSuccess.
    isAwaitingResult = true;
    mViewModel.sendBankTransfer(
        senderName, amount, String.valueOf(bank.getId()), urlDoc, docType);
  }

  private void observeOnSuccess() {
    mViewModel
        .onSendSuccess()
        .observe(
            getViewLifecycleOwner(),
            new Observer<Boolean>() {
              @Override
              public void onChanged(Boolean success) {
                // Values not caused by a submit from this screen are ignored, and the flag is
                // cleared so one result is handled once.
                if (!isAwaitingResult) return;
                isAwaitingResult = false;
                progressBar.setVisibility(View.GONE);

                if (success) {
                  // The screen is popped first; the dialog is built on the activity, so it still
                  // shows after this fragment leaves.
                  Navigation.findNavController(view).popBackStack();
                  showDialogDone();
                } else
                  Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_LONG)
                      .show();
              }
            });
  }

  /**
   * Builds the confirmation from the shared dialog_done layout with a transfer-done icon. mDialog
   * is assigned before show(), and the button reads it at click time, so it dismisses this dialog.
   * It cannot be closed by touching outside, and the window background is made transparent so the
   * layout's own background shows.
   */
  public void showDialogDone() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), 0);
    View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_done, null);
    builder.setView(view);
    TextView tvText = view.findViewById(R.id.tvText);
    ImageView icon = view.findViewById(R.id.icon);
    icon.setImageResource(R.drawable.ic_banck_transfer_done);
    Button btnDone = view.findViewById(R.id.btn_done);
    btnDone.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            mDialog.dismiss();
          }
        });
    tvText.setText(getString(R.string.bank_transfer_done));
    mDialog = builder.create();
    mDialog.setCanceledOnTouchOutside(false);
    mDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
    mDialog.show();
  }

  private void observeImageReceipt() {
    mViewModel
        .receiptImage()
        .observe(
            getViewLifecycleOwner(),
            new Observer<Uri>() {
              @Override
              public void onChanged(Uri uri) {
                if (uri != null) {
                  isLoadReceipt = true;
                  isLoadImage = true;
                  // Tries to resolve the Uri as an image path first and falls back to FileUtils
                  // below.
                  urlDoc = Utils.getPath(uri);
                  docType = "image";
                  // Not resolvable as an image path, so treat the receipt as a document
                  if (urlDoc == null) {
                    urlDoc = FileUtils.getPath(getContext(), uri);
                    docType = "pdf";
                  }
                  // Shows only the part after the last '/', e.g. "/storage/Download/receipt.pdf"
                  // gives "receipt.pdf"; with no '/' lastIndexOf returns -1 and the whole path is
                  // shown.
                  tvFileName.setText(urlDoc.substring(urlDoc.lastIndexOf("/") + 1));
                  icFileOption.setImageResource(R.drawable.ic_edit_file);
                } else {
                  // A null Uri clears the receipt; urlDoc and docType keep their old values, but
                  // the false flag blocks sending.
                  isLoadReceipt = false;
                  tvFileName.setText(null);
                  icFileOption.setImageResource(R.drawable.ic_plus_image);
                }
              }
            });
  }

  private void observeBanks() {

    mViewModel
        .bankAccounts()
        .observe(
            getViewLifecycleOwner(),
            new Observer<List<BanksAccount>>() {
              @Override
              public void onChanged(List<BanksAccount> banksAccounts) {
                // Any delivered list hides the loading and no-internet views and makes the root
                // visible again, including after a retry.
                progressBar.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                if (view.getVisibility() != View.VISIBLE) view.setVisibility(View.VISIBLE);
                // Clearing before addAll replaces the list, so repeated deliveries do not
                // duplicate the accounts.
                mBanksAccountSpinnerAdapter.clear();
                mBanksAccountSpinnerAdapter.addAll(banksAccounts);
              }
            });

    mViewModel
        .onError()
        .observe(
            getViewLifecycleOwner(),
            new Observer<ErrorModel>() {
              @Override
              public void onChanged(ErrorModel error) {

                progressBar.setVisibility(View.GONE);
                // NO_INTERNET shows the full-screen view whose retry shows the bar again and
                // reloads the accounts. NO_INTERNET_REQUEST only shows a toast. Any other type
                // only hides the progress bar.
                switch (error.getType()) {
                  case NO_INTERNET:
                    {
                      noInternet.setVisibility(View.VISIBLE);
                      noInternet.setOnRetryClickListener(
                          new NoInternet.OnRetryClickListener() {
                            @Override
                            public void onClick() {
                              progressBar.setVisibility(View.VISIBLE);
                              mViewModel.getBankAccounts();
                            }
                          });
                      break;
                    }
                  case NO_INTERNET_REQUEST:
                    Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_LONG)
                        .show();
                    break;
                }
              }
            });
  }

  @Override
  public void onResume() {
    super.onResume();
    ((MainActivity) getActivity()).showBackButton(true, getString(R.string.bank_transfer));
  }

  @Override
  public void onClick(View v) {
    // One listener serves every clickable view and dispatches by id; the receipt row and
    // selectImage both open the chooser.
    switch (v.getId()) {
      case R.id.icCopyNum:
        copyToClipboard(tvAccountNum.getText().toString());
        break;
      case R.id.icCopyIban:
        copyToClipboard(tvIban.getText().toString());
        break;
      case R.id.ic_remove_receipt_picture:
        mViewModel.removeImageReceipt();
        break;
      case R.id.rl_receipt_picture:
      case R.id.selectImage:
        openDialogChooseImage();
        break;
      case R.id.btn_send:
        sendBankTransfer();
        break;
    }
  }

  private void copyToClipboard(String label) {
    String text = label;
    ClipboardManager clipboard =
        (ClipboardManager) getActivity().getSystemService(getContext().CLIPBOARD_SERVICE);
    // The copied text is used as both the clip label and its content.
    ClipData clip = ClipData.newPlainText(label, text);
    clipboard.setPrimaryClip(clip);
    Toast.makeText(getContext(), getString(R.string.copy_to_clipboard_done), Toast.LENGTH_SHORT)
        .show();
  }

  /**
   * Opens the chooser tagged "bank"; this screen learns of the chosen file only through
   * receiptImage(), observed in observeImageReceipt.
   */
  private void openDialogChooseImage() {
    FragmentManager manager = getParentFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    ChoosePictureFragment sendMessageHelperFragment =
        ChoosePictureFragment.FromWhere("bank");
    sendMessageHelperFragment.show(transaction, null);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    mViewModel.receiptImage().removeObservers(this);
  }
}
