/*
 * Shows one material's details and lets the user set quantity, price, unit, second-unit figures
 * and auxiliary property, plus stock, stock place and batch on stock-out bills, then adds a
 * TheRecordOfSO line to a shared list in KdAppCls. onCreate reads the bill type and material from
 * the intent, starts the auxiliary-property query, lays out the screen for that bill type and asks
 * for a price. Every server call goes through one HttpUtil, and its replies arrive in
 * onRequsetSuccess, which routes each one by request flag to a parser that fills a list and
 * usually opens a chooser. Numeric input arrives as Handler messages keyed by the code given to
 * the keyboard, and quantity, rate and second-unit count are kept consistent there. A batch choice
 * made on another screen comes back through static KdAppCls fields that are read in onResume.
 */
package com.dornemex.kisflag.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevex.utils.AndroidUtils;
import com.dornemex.kis.wheelview.NumericWheelAdapter;
import com.dornemex.kis.wheelview.OnWheelChangedListener;
import com.dornemex.kis.wheelview.WheelView;
import com.dornemex.kisflag.R;
import com.dornemex.kisflag.common.Const;
import com.dornemex.kisflag.common.SCMHelper;
import com.dornemex.kisflag.common.Utility;
import com.dornemex.kisflag.data.entity.BatchNo;
import com.dornemex.kisflag.data.entity.MaterialInformation;
import com.dornemex.kisflag.data.entity.MaterialOtherProperty;
import com.dornemex.kisflag.data.entity.QueryResponse;
import com.dornemex.kisflag.data.entity.StockInfo;
import com.dornemex.kisflag.data.entity.StockPlaceInfo;
import com.dornemex.kisflag.data.entity.TheRecordOfSO;
import com.dornemex.kisflag.util.AlertFactory;
import com.dornemex.kisflag.util.HttpUtil;
import com.dornemex.kisflag.view.Keyboard;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zlib.util.net.KDHttpRequest;
import zlib.widget.tabbar.BaseSubActivity;

/**
 * Implements View.OnClickListener for the add, back and date-popup buttons, while the field
 * buttons use BtnClick instead; implements the KDHttpRequest listener so that every HttpUtil reply
 * for this screen comes back to this activity.
 */
public class MaterialAddToCart extends BaseSubActivity implements
        View.OnClickListener, KDHttpRequest.KDHttpRequestLinstener {
    /**
     * Ids passed to showDialog and switched on in onCreateDialog: DIALOG_SELECTPROPERTY builds an
     * auxiliary-property chooser and DIALOG_DATEPICKER a date dialog, both through AlertFactory.
     */
    public final static int DIALOG_SELECTPROPERTY = 1;
    public final static int DIALOG_DATEPICKER = 2;

    /**
     * Auxiliary-property choices for this material. It stays null until the property query
     * succeeds, each successful reply replaces it with a new list, and both property choosers
     * index into it.
     */
    private ArrayList<MaterialOtherProperty> mopList;
    // 销售订单界面
    private Button bt_otherProperty;
    /**
     * On order bills this holds the delivery date, and the date wheels start from its text; on
     * stock-out bills it is hidden.
     */
    private Button bt_deliverDate;
    /**
     * Price and quantity are buttons rather than text fields: a tap opens the keyboard, and their
     * text, often ending in a space, is trimmed and parsed wherever a number is needed.
     */
    private Button tv_price;
    private Button tv_qty;

    /**
     * Current auxiliary property, first taken from the material and then changed by a property
     * choice or a batch choice. The id goes into price and batch requests, and the name goes onto
     * the record.
     */
    private String MaterialPropertyName = "";
    private int MaterialPropertyID = 0;
    /**
     * Numeric pad opened over layoutBom. It is given the handle Handler plus one of the codes 11,
     * 22, 33 or 44 that handleMessage switches on.
     */
    public Keyboard keyboard;
    /**
     * Material being edited. loadView and the unit chooser overwrite its unit id, name and
     * coefficient, so records and price requests use whichever unit is active.
     */
    private MaterialInformation mi;
    private LinearLayout layoutBom;
    private ImageView material_icon;
    private ImageView animation_icon;
    /**
     * Set to getParent() in onCreate; onCreateDialog builds its dialogs on it.
     */
    private Context context;
    private MaterialOtherProperty curMop;
    /**
     * Bill type from the intent, default 1. Type 1 shows the order layout with a delivery date and
     * stores into tmpRecordListBill. Type 2 shows stock, stock place and batch and stores into
     * tmpRecordListStock. Any other value takes neither layout branch, and its record is not
     * stored.
     */
    private int mbilltype = 1;
    private LinearLayout liny1;
    private RelativeLayout layouthead;
    private Button btnStock;
    private Button btnStocksp;
    /**
     * Chosen stock and stock place ids, with 0 meaning none. The stock place button does nothing
     * until stockid is positive, and choosing a stock resets stockspid to that stock's default
     * place.
     */
    private int stockid = 0;
    private int stockspid = 0;
    /**
     * Filled from the server and then reused, because BtnClick only requests stocks while this
     * list is empty.
     */
    private ArrayList<StockInfo> stocklist;
    /**
     * Cleared and refilled by each stock place reply for the current stock.
     */
    private ArrayList<StockPlaceInfo> stockPlacelist;
    private LinearLayout layoutStock;
    private LinearLayout layoutStocksp;
    private Button btnBatchNo;
    private LinearLayout layoutBatchNo;
    /**
     * Cleared and refilled by each batch reply. dealActivityResult indexes it with the position
     * returned from the batch screen, so its order has to match the list text sent to that screen.
     */
    private ArrayList<BatchNo> batchlist;
    private TextView tvDateBatch;
    private HttpUtil hu;
    private LinearLayout liny8, liny9, liny10;
    private Button btnUnit;
    private Button btnSecondUnit;
    private Button btnUnitRate;
    private Button btnSecondUnitNum;
    /**
     * Made visible before each request and hidden again in all three listener callbacks.
     */
    private View loadingView;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private LogoutReceiver logoutReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.logoutReceiver = new LogoutReceiver(this);
        this.logoutReceiver.regLogout();
        stocklist = new ArrayList<StockInfo>();
        stockPlacelist = new ArrayList<StockPlaceInfo>();
        batchlist = new ArrayList<BatchNo>();
        setContentView(R.layout.material_add);

        mbilltype = this.getIntent().getIntExtra("billType", 1);
        mi = MaterialInformation.Copy((MaterialInformation) getIntent()
                .getSerializableExtra("MaterialInformation"));
        // The auxiliary property starts as the material's own; later choices only change these two
        // fields, not mi.
        MaterialPropertyID = mi.getOtherPropertyID();
        MaterialPropertyName = mi.getOtherProperty();
        bfirstShow = true;
        hu = new HttpUtil(this);
        hu.setLinstener(this);

        // Queries auxiliary properties straight away so the property chooser has data when its
        // button is tapped; the reply is handled in httpGetProperty.
        hu.getMaterialPropertyList(mi.getMaterialID(), 1, -1);
        context = this.getParent();
        loadView();
        // Must come after loadView, which assigns tv_qty and loadingView that updatePrice reads.
        updatePrice();
    }

    @Override
    protected void onResume() {
        // Applies a batch choice that the batch screen left in KdAppCls, each time this activity
        // comes back to the front.
        dealActivityResult();
        super.onResume();
    }

    /**
     * Requests the price for the current quantity, unit and auxiliary property, for the customer
     * of this bill type. The body is {FCustID, FEmpID: 0, MaterialPriceDetail: [one row with
     * FAuxPropID, FRowNo 1, FItemID, FQty, FUnitID]}, and the reply goes to httpUpdatePrice. Any
     * exception while building the body, such as a quantity text that does not parse, is caught
     * and shown as a toast, and then no request is sent.
     */
    private void updatePrice() {
        try {
            JSONArray ja = new JSONArray();
            JSONObject jobject2 = new JSONObject();
            jobject2.put("FAuxPropID", MaterialPropertyID);
            jobject2.put("FRowNo", 1);
            jobject2.put("FItemID", mi.getMaterialID());
            jobject2.put("FQty", Double.valueOf(tv_qty.getText().toString()
                    .trim()));
            jobject2.put("FUnitID", mi.getUnitID());
            ja.put(jobject2);

            JSONObject jo = new JSONObject();
            int FCustID = 0;
            // Order bills and stock-out bills each keep their own current customer in KdAppCls;
            // other bill types send 0.
            if (mbilltype == 1) {
                FCustID = KdAppCls.curCustidBill;
            } else if (mbilltype == 2) {
                FCustID = KdAppCls.curCustidStock;
            }
            jo.put("FCustID", FCustID);
            jo.put("FEmpID", 0);
            jo.put("MaterialPriceDetail", ja);

            loadingView.setVisibility(View.VISIBLE);
            hu.GetSellPrice(jo.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
            Toast.makeText(this.getParent(), "获取价格请求参数错误" + e1.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(this.logoutReceiver);
        super.onDestroy();
    }

    /**
     * Builds the dialogs requested through showDialog, using the parent-activity context; any
     * other id falls through to the default implementation.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DIALOG_SELECTPROPERTY:
            return AlertFactory.makeSelectDilaog(context,
                    getString(R.string.select_otherProperty), mopList, 0,
                    new AlertFactory.OnChoicedListener() {

                        @Override
                        public void onChoiced(DialogInterface dialogInterface,
                                int which) {
                            // The chosen entry becomes the current property on the button and in
                            // both fields.
                            curMop = mopList.get(which);
                            bt_otherProperty.setText(curMop.getOtherProperty());
                            MaterialPropertyID = curMop.getOtherPropertyID();
                            MaterialPropertyName = curMop.getOtherProperty();
                        }
                    });

        case DIALOG_DATEPICKER:
            return AlertFactory.makeDateDilaog(context,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year,
                                int monthOfYear, int dayOfMonth) {
                            // DatePicker months are zero-based, hence the +1; month and day are
                            // written without zero padding.
                            bt_deliverDate.setText(year + "-" + (monthOfYear + 1)
                                    + "-" + dayOfMonth);

                        }
                    });

        default:
            break;
        }
        return super.onCreateDialog(id);
    }

    /**
     * Handles the add button (btnAddBill or bt_right), back, the delivery date id, and the OK and
     * cancel buttons of the date wheel popup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnAddBill:// 添加单据
        case R.id.bt_right: {
            // Nothing is added when validation fails, because inputValid has already shown the
            // reason.
            if (inputValid()) {
                double price = Double.parseDouble(tv_price.getText().toString()
                        .trim());
                double qty = Double.parseDouble(tv_qty.getText().toString()
                        .trim());
                int otherPropertyID = MaterialPropertyID;
                String otherProperty = MaterialPropertyName;
                String deliverDate = bt_deliverDate.getText().toString().trim();
                // Plays move_trace on animation_icon, which loadView gave the same picture as the
                // material icon, as visual feedback for the add.
                animation_icon.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.move_trace));
                // The record takes mi's current unit, so the unit chosen in ShowUnitSelect is the
                // one stored. It is stamped with the current account and with the bill code
                // KdAppCls gives for this bill type.
                TheRecordOfSO newTros = new TheRecordOfSO(mi.getMaterialID(),
                        mi.getMaterialName(), mi.getMaterialNo(), mi.getUnitID(),
                        mi.getUnit(), price, qty, otherPropertyID,
                        otherProperty, deliverDate, mi.getModel(),
                        Const.currentAccount, KdAppCls.GetCurBillCode(
                                mbilltype, getApplicationContext()), mbilltype);
                // 添加第二单位信息
                newTros.setSecUnitID(mi.getSecUnitID());
                newTros.setSecUnitIDName(mi.getSecUnitIDName());
                // Rate and second-unit count are taken from the button texts. The count's trailing
                // space is accepted because Double.parseDouble ignores surrounding whitespace.
                newTros.setSecCoefficient(btnUnitRate.getText().toString());
                newTros.setSecUnitIDQty(Double.parseDouble(btnSecondUnitNum
                        .getText().toString()));
                // 添加转换率
                newTros.setCoefficient(mi.getUnitCoefficient());
                // Order lines and stock-out lines go to separate shared lists, and only stock-out
                // lines carry stock, stock place and batch.
                if (mbilltype == 1) {
                    // 添加到临时映射表中
                    KdAppCls.tmpRecordListBill.add(newTros);
                } else if (mbilltype == 2) {
                    newTros.setStockID(stockid);
                    newTros.setStockspID(stockspid);
                    newTros.setStockName(btnStock.getText().toString().trim());
                    newTros.setStockspName(btnStocksp.getText().toString()
                            .trim());
                    newTros.setBatchNO(btnBatchNo.getText().toString().trim());
                    KdAppCls.tmpRecordListStock.add(newTros);
                }
                // Records the bill type of the most recently added line.
                KdAppCls.BillType = mbilltype;
            }
            break;
        }
        case R.id.back:
            this.back();
            break;
        case R.id.deliverDate:
            showDialog(DIALOG_DATEPICKER);
            break;
        // Writes dateString, which showDateTimePicker seeds from the button and setDt rewrites
        // whenever a wheel turns.
        case R.id.time_button_ok:
            popupClose();
            bt_deliverDate.setText(dateString);
            break;
        case R.id.time_button_cancel:
            popupClose();
            break;
        default:
            break;
        }
    }

    // 数据效验
    private boolean inputValid() {
        // Checks run in order and stop at the first failure, whose toast is shown: the quantity
        // text must pass Utility.checkFloat, then the price text must, and then, when the material
        // has a second unit, the rate text must not be empty. flag becomes true only when every
        // check that applies passes.
        boolean flag = false;

        // 检查产品数量是否有误
        if (!Utility.checkFloat(tv_qty.getText().toString().trim())) {
            Toast.makeText(MaterialAddToCart.this, R.string.toast_input_qty,
                    Toast.LENGTH_SHORT).show();
        }
        // 检查售价是否有误
        else if (!Utility.checkFloat(tv_price.getText().toString().trim())) {
            Toast.makeText(MaterialAddToCart.this, R.string.toast_input_price,
                    Toast.LENGTH_SHORT).show();
        } else if (mi.getSecUnitID() > 0) {
            if (btnUnitRate.getText().toString().trim().equals("")) {
                Toast.makeText(MaterialAddToCart.this, "换算率不能为空",
                        Toast.LENGTH_SHORT).show();
            } else {
                flag = true;
            }

        } else {
            flag = true;
        }
        if (mbilltype == 2) {
        }
        return flag;
    }

    /**
     * Binds views, attaches listeners and configures the screen for the bill type. It also makes
     * mi's active unit the sale unit for type 1 or the store unit for type 2, and later price
     * requests and records use that unit.
     */
    private void loadView() {

        liny1 = (LinearLayout) findViewById(R.id.liny1);
        layoutBatchNo = (LinearLayout) findViewById(R.id.layoutBatchNo);
        btnBatchNo = (Button) findViewById(R.id.btnBatchNo);

        layoutStock = (LinearLayout) findViewById(R.id.layoutStock);
        layoutStocksp = (LinearLayout) findViewById(R.id.layoutStocksp);
        btnStock = (Button) findViewById(R.id.btnStock);
        btnStocksp = (Button) findViewById(R.id.btnStocksp);
        btnUnit = (Button) findViewById(R.id.btnUnit);
        btnUnit.setOnClickListener(new BtnClick());

        btnStock.setOnClickListener(new BtnClick());
        btnStocksp.setOnClickListener(new BtnClick());

        layouthead = (RelativeLayout) findViewById(R.id.layouthead);
        tvDateBatch = (TextView) findViewById(R.id.tvDateBatch);
        bt_deliverDate = (Button) findViewById(R.id.deliverDate);
        bt_deliverDate.setOnClickListener(new BtnClick());
        btnBatchNo.setOnClickListener(new BtnClick());

        Button btnAddBill = (Button) findViewById(R.id.btnAddBill);
        btnAddBill.setOnClickListener(this);

        TextView tvprice = (TextView) findViewById(R.id.tvprice);
        TextView txt_title = (TextView) findViewById(R.id.title);

        material_icon = (ImageView) findViewById(R.id.material_icon);
        animation_icon = (ImageView) findViewById(R.id.animation_icon);

        TextView tv_name = (TextView) findViewById(R.id.material_name);

        // 添加第二单位信息
        liny8 = (LinearLayout) findViewById(R.id.liny8);
        liny9 = (LinearLayout) findViewById(R.id.liny9);
        liny10 = (LinearLayout) findViewById(R.id.liny10);
        btnSecondUnit = (Button) findViewById(R.id.btnSecondUnit);
        btnUnitRate = (Button) findViewById(R.id.btnUnitRate);
        btnSecondUnitNum = (Button) findViewById(R.id.btnSecondUnitNum);
        btnUnitRate.setOnClickListener(new BtnClick());
        btnSecondUnitNum.setOnClickListener(new BtnClick());

        // The three second-unit rows are shown only when the material has a second unit id above
        // 0.
        if (mi.getSecUnitID() > 0) {
            showSecondUnit(true);
        } else {
            showSecondUnit(false);
        }

        if (mbilltype == 1) {
            layouthead.setBackgroundResource(R.drawable.salebillhead);
            layoutStock.setVisibility(View.GONE);
            layoutStocksp.setVisibility(View.GONE);
            tvDateBatch.setText("交货日期");
            // Order bills start with KdAppCls.ServerDate as the delivery date.
            bt_deliverDate.setText(KdAppCls.ServerDate + " ");
            btnAddBill.setBackgroundResource(R.drawable.btn_billadd);
            bt_deliverDate.setVisibility(View.VISIBLE);
            layoutBatchNo.setVisibility(View.GONE);
            txt_title.setText("订单");
            tvprice.setText("含税单价");
            material_icon.setBackgroundResource(R.drawable.material_default2);
            tv_name.setTextColor(this.getResources().getColor(
                    R.color.StockTitleColor));
            liny1.setBackgroundResource(R.drawable.orderbillmiddle2);
            // 加载单位设置
            btnUnit.setText(mi.getSaleUnitIDName());
            mi.setUnitID(mi.getSaleUnitID());
            mi.setUnit(mi.getSaleUnitIDName());
            mi.setUnitCoefficient(mi.getSaleUnitCoefficient());

        } else if (mbilltype == 2) {// 出库单
            layouthead.setBackgroundResource(R.drawable.stockbillhead);
            layoutStock.setVisibility(View.VISIBLE);
            layoutStocksp.setVisibility(View.VISIBLE);
            tvDateBatch.setText("批次");
            // Stock-out bills hide the date button and show the batch row in its place, starting
            // from the material's own batch and stock.
            bt_deliverDate.setText("");
            bt_deliverDate.setHint("");
            btnAddBill.setBackgroundResource(R.drawable.btn_stockbilladd);
            layoutBatchNo.setVisibility(View.VISIBLE);
            bt_deliverDate.setVisibility(View.GONE);
            txt_title.setText("出库单");
            btnBatchNo.setText(mi.getBatchNO() + " ");
            stockid = mi.getStockID();
            btnStock.setText(mi.getStockName() + " ");
            tvprice.setText("销售单价");
            material_icon.setBackgroundResource(R.drawable.material_default3);
            tv_name.setTextColor(this.getResources().getColor(
                    R.color.BillTitleColor));
            layoutStock.setBackgroundResource(R.drawable.orderbillmiddle2);

            // 加载单位设置
            btnUnit.setText(mi.getStoreUnitIDName());
            mi.setUnitID(mi.getStoreUnitID());
            mi.setUnit(mi.getStoreUnitIDName());
            mi.setUnitCoefficient(mi.getStoreUnitCoefficient());

        }

        // 加载第二单位

        btnSecondUnit.setText(mi.getSecUnitIDName());
        btnUnitRate.setText(KdAppCls.formatZeroAndDot(mi.getSecCoefficient()));
        // Initial second-unit count for one unit: (1 / secCoefficient) × unit coefficient. For
        // example, a coefficient text of 4 and a unit coefficient of 2 give 1 / 4 × 2 = 0.5. A
        // coefficient of 0 shows 0 instead of dividing.
        double drate = Double.parseDouble(mi.getSecCoefficient());
        if (drate != 0) {
            // *基本单位和库存单位的转换率
            double dnum = 1;
            double dnum2 = (dnum / drate) * mi.getUnitCoefficient();
            btnSecondUnitNum.setText(KdAppCls.formatZeroAndDot2(dnum2 + ""));
        } else {
            btnSecondUnitNum.setText("0");
        }

        Button btn_back = (Button) findViewById(R.id.back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(this);
        layoutBom = (LinearLayout) findViewById(R.id.liny4);

        // Popup for the date wheels, built on the parent activity. popupIsShow and popupClose test
        // and dismiss it, and showDateTimePicker fills and shows it.
        dt = new Dialog(getParent(), R.style.dialog);
        keyboard = new Keyboard(LayoutInflater.from(this).inflate(
                R.layout.keyborad, null), this, -1, -2);
        loadingView = findViewById(R.id.loading);
        tv_qty = (Button) findViewById(R.id.qty);
        tv_price = (Button) findViewById(R.id.price);
        tv_qty.setOnClickListener(new BtnClick());
        tv_price.setOnClickListener(new BtnClick());

        bt_otherProperty = (Button) findViewById(R.id.otherProperty);
        bt_otherProperty.setOnClickListener(new BtnClick());
        if (MaterialPropertyName.equals("")) {
            bt_otherProperty.setText("");
        } else {
            bt_otherProperty.setText(MaterialPropertyName + " ");
        }

        TextView tv_no = (TextView) findViewById(R.id.material_no);
        TextView tv_model = (TextView) findViewById(R.id.material_model);
        TextView tv_unit = (TextView) findViewById(R.id.material_unit);
        int materialID = mi.getMaterialID();

        tv_name.setText(mi.getMaterialName());
        tv_no.setText(mi.getMaterialNo());
        // A model text equal to "null", ignoring case, shows only the label.
        if (mi.getModel().equalsIgnoreCase("null")) {
            tv_model.setText("规格型号：");
        } else {
            tv_model.setText("规格型号：" + mi.getModel());
        }
        tv_unit.setText("单位 ：" + mi.getUnit());
        tv_price.setText(mi.getPrice() + " ");
        // BitmapFactory.decodeFile returns null when the file is absent or cannot be decoded, and
        // then the default background drawables stay in place.
        Bitmap bmp = loadBitmap(materialID);
        if (bmp != null) {
            material_icon.setImageBitmap(bmp);
            animation_icon.setImageBitmap(bmp);
        }
    }

    private void showSecondUnit(Boolean bshow) {
        if (bshow) {
            liny8.setVisibility(View.VISIBLE);
            liny9.setVisibility(View.VISIBLE);
            liny10.setVisibility(View.VISIBLE);
        } else {
            liny8.setVisibility(View.GONE);
            liny9.setVisibility(View.GONE);
            liny10.setVisibility(View.GONE);
        }
    }

    /**
     * Pictures are looked up as the material id followed by .jpg under SCMHelper.SCM_FILE_PATH.
     */
    private Bitmap loadBitmap(int materialID) {
        return BitmapFactory.decodeFile(SCMHelper.SCM_FILE_PATH + materialID + ".jpg");
    }

    /**
     * Receives keyboard text in msg.obj, with msg.what set to the code given to keyboard.open: 11
     * for quantity, 22 for price, 33 for rate and 44 for second-unit count. Any other code shows
     * the text as a toast. The second unit is tied to the quantity by qty × unit coefficient =
     * second-unit count × rate.
     */
    Handler handle = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String strMsg = (String) msg.obj;
            switch (msg.what) {
            case 11:
                tv_qty.setText(strMsg + " ");

                if (mi.getSecUnitID() > 0) {
                    // Calc type 1 keeps the second-unit count and derives the rate as qty × unit
                    // coefficient / count; for example qty 10, coefficient 1 and count 2 give 5.
                    // Otherwise the rate is kept and the count derived as qty × coefficient /
                    // rate, so 10 × 1 / 5 = 2. A zero divisor shows 0 instead of dividing.
                    if (KdAppCls.GetSecUnitCalcType(MaterialAddToCart.this) == 1) {

                        // 根据数量获取转换率
                        String secUnitNum = btnSecondUnitNum.getText()
                                .toString().trim();
                        double dsecUnitNum = Double.parseDouble(secUnitNum);
                        if (dsecUnitNum != 0) {
                            // The quotient is passed through KdAppCls.formatZeroAndDot2 and parsed
                            // back to a double before it is displayed.
                            double drate = Double.parseDouble(KdAppCls
                                    .formatZeroAndDot2((Double.parseDouble(tv_qty
                                            .getText().toString().trim()) * mi
                                            .getUnitCoefficient())
                                            / dsecUnitNum
                                            + ""));
                            btnUnitRate.setText(drate + " ");
                        } else {
                            btnUnitRate.setText("0 ");
                        }

                    } else {
                        String unitRate = btnUnitRate.getText().toString()
                                .trim();
                        double drate = Double.parseDouble(unitRate);
                        if (drate != 0) {
                            double dsecNum = Double
                                    .parseDouble(KdAppCls
                                            .formatZeroAndDot2((Double
                                                    .parseDouble(tv_qty
                                                            .getText()
                                                            .toString().trim()) * mi
                                                    .getUnitCoefficient())
                                                    / drate + ""));
                            btnSecondUnitNum.setText(dsecNum + " ");
                        } else {
                            btnSecondUnitNum.setText("0 ");
                        }
                    }

                }

                // The price request carries the quantity, so every new quantity asks for the price
                // again.
                updatePrice();
                break;
            case 22:
                // A typed price is only displayed; the next price reply with a non-zero value
                // replaces it.
                tv_price.setText(strMsg + " ");
                break;
            case 33:
                // 设置单位转换率
                // 弹出提示
                // Empty input is rejected and the previous rate is kept.
                if (strMsg.equals("")) {
                    AndroidUtils.toastShort("不能为空");
                } else {
                    btnUnitRate.setText(strMsg + " ");
                    // 回算数量
                    if (mi.getSecUnitID() > 0) {
                        // For any calc type, a new rate keeps the second-unit count and recomputes
                        // the quantity as count × rate / unit coefficient, e.g. 2 × 5 / 1 = 10,
                        // and then asks for the price again.
                        String unitRate = btnUnitRate.getText().toString()
                                .trim();
                        double drate = Double.parseDouble(unitRate);
                        double dsnum = Double.parseDouble(btnSecondUnitNum
                                .getText().toString());
                        double dnum = Double.parseDouble(KdAppCls
                                .formatZeroAndDot2(((dsnum * drate) / mi
                                        .getUnitCoefficient()) + ""));
                        tv_qty.setText(dnum + " ");
                        updatePrice();
                    }
                }
                break;
            case 44: {
                // 第二单位计算数量
                btnSecondUnitNum.setText(strMsg + " ");
                if (mi.getSecUnitID() > 0) {
                     // Calc type 1 treats the typed count as fixed and derives the rate from the
                     // quantity. The other type keeps the rate and derives the quantity as count ×
                     // rate / coefficient. Only that second path changes the quantity, so only it
                     // asks for a new price.
                     if (KdAppCls.GetSecUnitCalcType(MaterialAddToCart.this) == 1) {

                        // 根据输入的第二单位数量来计算换算率
                        double dsecUnitNum = Double.parseDouble(strMsg);
                        if (dsecUnitNum != 0) {
                            double drate = Double.parseDouble(KdAppCls
                                    .formatZeroAndDot2((Double.parseDouble(tv_qty
                                            .getText().toString().trim()) * mi
                                            .getUnitCoefficient())
                                            / dsecUnitNum
                                            + ""));
                            btnUnitRate.setText(drate + " ");
                        } else {
                            btnUnitRate.setText("0 ");
                        }

                    } else {

                        double dsnum = Double.parseDouble(strMsg);// 第二单位数量
                        double drate = Double.parseDouble(btnUnitRate.getText()
                                .toString());

                        // 换算数量
                        double dnum = Double.parseDouble(KdAppCls
                                .formatZeroAndDot2(((dsnum * drate) / mi
                                        .getUnitCoefficient()) + ""));
                        tv_qty.setText(dnum + " ");
                        updatePrice();

                    }
                }
                break;
            }
            default:
                // 弹出提示
                AndroidUtils.toastShort(strMsg);
                break;
            }
        }
    };

    /**
     * Listener for the field buttons. Each tap opens the keyboard with the field's own code and
     * decimal count, opens a chooser, or starts a server query whose reply opens the chooser.
     */
    public class BtnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.qty:// 产品数量
                // Quantity, rate and second-unit count use the material's quantity decimals, while
                // price uses its price decimals.
                keyboard
                        .open(layoutBom, handle, tv_qty.getText().toString().trim(), 11,mi.getQtyDecimal());
                break;
            case R.id.price:// 产品单价
                keyboard.open(layoutBom, handle, tv_price.getText().toString()
                        .trim(), 22,mi.getPriceDecimal());
                break;
            case R.id.btnStock:// 仓库
                // Stocks are fetched only while the cached list is empty; later taps reuse it.
                if (stocklist.size() > 0) {
                    ShowStockSelect();
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                    hu.getStockList("", 1, -1);
                }

                break;
            case R.id.btnStocksp:// 仓位
                // Stock places belong to a stock, so a stock has to be chosen first; they are
                // fetched again on every tap.
                if (stockid > 0) {
                    loadingView.setVisibility(View.VISIBLE);
                    hu.getStockPlaceList("", 1, -1, stockid);
                }

                break;
            case R.id.otherProperty:// 辅助属性
                // Shows the chooser once properties have loaded. Otherwise the toast depends on
                // whether the material has an auxiliary class id above 0.
                if (mopList != null && mopList.size() > 0) {
                    ShowPropertySelect();
                } else {
                    if (mi.getAuxClassID() > 0) {
                        Toast.makeText(MaterialAddToCart.this, "未查询到数据!",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MaterialAddToCart.this, "该物料无辅助属性",
                                Toast.LENGTH_SHORT).show();
                    }

                }
                break;

            // Units are fetched again on every tap and are deduplicated in httpUnitList.
            case R.id.btnUnit:// *单位
                loadingView.setVisibility(View.VISIBLE);
                hu.GetMaterialUnit(mi.getMaterialID(), 1, -1);

                break;
            case R.id.btnUnitRate:// *换算率
                keyboard.open(layoutBom, handle, btnUnitRate.getText()
                        .toString().trim(), 33,mi.getQtyDecimal());
                break;
            case R.id.btnSecondUnitNum:// *第二单位数量
                keyboard.open(layoutBom, handle, btnSecondUnitNum.getText()
                        .toString().trim(), 44,mi.getQtyDecimal());
                break;

            case R.id.deliverDate:
                // Only order bills use the date wheels, and a tap toggles the popup open or
                // closed.
                if (mbilltype == 1) {
                    if (popupIsShow()) {
                        popupClose();
                    } else {
                        showDateTimePicker();
                    }
                }

                break;
            case R.id.btnBatchNo:// 批次号
                // Batches are queried only for materials whose batch management value is above 0,
                // filtered by material, current stock and current auxiliary property.
                if (mi.getBatchManager() <= 0) {
                    AndroidUtils.toastShort("此物料没有启用批次管理");
                } else {

                    String FItemID = mi.getMaterialID() + "";
                    String FDCStockID = stockid + "";
                    String FAuxPropID = MaterialPropertyID + "";
                    loadingView.setVisibility(View.VISIBLE);
                    hu.getBatchNoList(FItemID, FDCStockID, FAuxPropID);
                }

                break;
            default:
                break;
            }
        }
    }

    /**
     * Set true in onCreate; httpGetProperty tests it before showing a failure message.
     */
    private boolean bfirstShow = true;

    /**
     * Single entry point for successful HttpUtil replies: it hides the loading view, logs the body
     * and routes by request flag to the matching parser. A reply with any other flag only gets
     * those first two steps.
     */
    @Override
    public void onRequsetSuccess(KDHttpRequest request) {
        loadingView.setVisibility(View.GONE);
        Log.d("onRequsetSuccess", request.getResponseString());
        if (request.getFlag() == HttpUtil.MATERIAL_PROPERTY_FLAG) {
            httpGetProperty(request);
        } else if (request.getFlag() == HttpUtil.Stock_LIST_FLAG) {
            httpGetStock(request);
        } else if (request.getFlag() == HttpUtil.StockPlace_LIST_FLAG) {
            httpGetStockPlace(request);
        }

        else if (request.getFlag() == HttpUtil.MaterialBatch_List_FLAG) {
            httpGetBatchNO(request);
        } else if (request.getFlag() == HttpUtil.SELL_GETPRICE_FLAG) {
            httpUpdatePrice(request);
        } else if (request.getFlag() == HttpUtil.GetMaterialUnit_FLAG) {
            httpUnitList(request);
        }

    }

    /**
     * Parses the price reply. Result 1 means success, and the price rows are read from
     * Data[0].MaterialPriceDetail; any other result shows the server message. A null QueryResponse
     * is only logged, and a JSON error is printed without touching the price.
     */
    private void httpUpdatePrice(KDHttpRequest request) {
        try {
            String strMsg = HttpUtil.DealJsonStr(request.getResponseString());
            QueryResponse qr = QueryResponse.valueOf(new JSONObject(strMsg));

            if (qr == null) {
                Log.e("updatePrice", "服务端返回异常");
                return;
            }
            if (qr.result == 1) {
                JSONObject jobj = new JSONObject(strMsg);
                JSONArray jdata = jobj.getJSONArray("Data");
                JSONObject joa = jdata.getJSONObject(0);
                JSONArray jArray = joa.getJSONArray("MaterialPriceDetail");

                updatePriceNew(jArray);
            } else {
                // 错误提示
                Toast.makeText(this, qr.message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadingView.setVisibility(View.GONE);

    }

    /**
     * Reads only the first price row: FPrice for order bills, FSellPrice for stock-out bills. A
     * price of 0 leaves the current price as it is, and an empty array changes nothing.
     */
    private void updatePriceNew(JSONArray jArray) {
        int jnum = jArray.length();
        if (jnum > 0) {
            double dprice = 0;
            try {

                dprice = jArray.getJSONObject(0).getDouble("FPrice");
                if (mbilltype == 2) {
                    dprice = jArray.getJSONObject(0).getDouble("FSellPrice");
                }
                if (dprice != 0) {
                    tv_price.setText(dprice + "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * On result 1, replaces mopList with the parsed properties and skips entries for which
     * MaterialOtherProperty.valueOf returns null. This reply opens no chooser; the list is only
     * stored for the property button.
     */
    private void httpGetProperty(KDHttpRequest request) {
        try {
            QueryResponse qr = QueryResponse.valueOf(new JSONObject(HttpUtil
                    .DealJsonStr(request.getResponseString())));
            if (qr == null) {
                Log.e("MaterialAddToSOActivity", "服务端返回异常");
            } else {
                if (qr.result == 1) {
                    mopList = new ArrayList<MaterialOtherProperty>();
                    if (qr.getjArray() != null) {
                        int len = qr.getjArray().length();
                        for (int i = 0; i < len; i++) {
                            MaterialOtherProperty mop = MaterialOtherProperty
                                    .valueOf(qr.getjArray().getJSONObject(i));
                            if (mop != null) {
                                mopList.add(mop);
                            }
                        }
                    }
                } else {
                    if (!bfirstShow) {// 商品信息表没有辅助属性
                        // 错误提示
                        Toast.makeText(this, qr.message, Toast.LENGTH_SHORT)
                                .show();
                        bfirstShow = false;
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On result 1, appends the parsed stocks to stocklist and opens the stock chooser, which
     * reports an empty list itself.
     */
    private void httpGetStock(KDHttpRequest request) {
        try {
            String strMsg = HttpUtil.DealJsonStr(request.getResponseString());
            QueryResponse qr = QueryResponse.valueOf(new JSONObject(strMsg));
            if (qr == null) {
                Log.e("httpGetStock", "服务端返回异常");
            } else {
                if (qr.result == 1) {
                    if (qr.getjArray() != null) {
                        int len = qr.getjArray().length();
                        for (int i = 0; i < len; i++) {
                            StockInfo stockInfo = StockInfo.valueOf(qr
                                    .getjArray().getJSONObject(i));
                            stocklist.add(stockInfo);
                        }
                    }
                    ShowStockSelect();
                } else {
                    // 错误提示
                    Toast.makeText(this, qr.message, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Failure and error both hide the loading view and show a toast without changing any state, so
     * the same button can simply be tapped again.
     */
    @Override
    public void onRequsetFailed(KDHttpRequest request) {
        loadingView.setVisibility(View.GONE);
        Toast.makeText(this, R.string.connect_exception, Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public void onRequsetError(KDHttpRequest request, Exception e) {
        loadingView.setVisibility(View.GONE);
        Toast.makeText(this, R.string.connect_error, Toast.LENGTH_SHORT).show();
    }

    // 时间控件
    private Dialog dt;

    private boolean popupIsShow() {
        return dt != null && dt.isShowing();
    }

    private void popupClose() {
        if (popupIsShow()) {
            dt.dismiss();
        }
    }

    /**
     * Builds year, month and day wheels starting from the delivery button's date, or from today
     * where that text does not parse. The text is read by fixed positions as yyyy-MM-dd:
     * characters 0–4 for the year, 5–7 for the month and 8–10 for the day. A failure stops the
     * parsing and keeps whatever values were set so far.
     */
    private void showDateTimePicker() {
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        dateString = bt_deliverDate.getText().toString().trim();
        try {
            year = Integer.valueOf(dateString.subSequence(0, 4).toString());
            // The month becomes zero-based to match the month wheel's item index.
            month = Integer.valueOf(dateString.subSequence(5, 7).toString())
                    .intValue() - 1;
            day = Integer.valueOf(dateString.subSequence(8, 10).toString());

        } catch (Exception e) {
        }
        // Months with 31 and with 30 days, written as strings; February goes to the leap-year
        // test.
        final String months_big[] = new String[] { "1", "3", "5", "7", "8",
                "10", "12" };
        final String months_little[] = new String[] { "4", "6", "9", "11" };

        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.time_layout, null);

        Button spokButton = (Button) view.findViewById(R.id.time_button_ok);
        Button spcancelButton = (Button) view
                .findViewById(R.id.time_button_cancel);

        spokButton.setOnClickListener(this);
        spcancelButton.setOnClickListener(this);

        final WheelView wv_year = (WheelView) view.findViewById(R.id.year);
        wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
        wv_year.setCyclic(true);
        wv_year.setLabel("年");
        // The item index is year − START_YEAR, and setDt adds START_YEAR back.
        wv_year.setCurrentItem(year - START_YEAR);

        final WheelView wv_month = (WheelView) view.findViewById(R.id.month);
        wv_month.setAdapter(new NumericWheelAdapter(1, 12));
        wv_month.setCyclic(true);
        wv_month.setLabel("月");
        wv_month.setCurrentItem(month);

        final WheelView wv_day = (WheelView) view.findViewById(R.id.day);
        wv_day.setCyclic(true);
        // 判断大小月及是否闰年,用来确定"日"的数据
        if (list_big.contains(String.valueOf(month + 1))) {
            wv_day.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (list_little.contains(String.valueOf(month + 1))) {
            wv_day.setAdapter(new NumericWheelAdapter(1, 30));
        } else {
            // 闰年
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
                wv_day.setAdapter(new NumericWheelAdapter(1, 29));
            else
                wv_day.setAdapter(new NumericWheelAdapter(1, 28));
        }
        wv_day.setLabel("日");
        wv_day.setCurrentItem(day - 1);

        // 添加"年"监听
        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int year_num = newValue + START_YEAR;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(wv_month
                        .getCurrentItem() + 1))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if ((year_num % 4 == 0 && year_num % 100 != 0)
                            || year_num % 400 == 0)
                        wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                    else
                        wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                }
                setDt(wv_year, wv_month, wv_day);
            }
        };
        // 添加"月"监听
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int month_num = newValue + 1;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(month_num))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 31));
                } else if (list_little.contains(String.valueOf(month_num))) {
                    wv_day.setAdapter(new NumericWheelAdapter(1, 30));
                } else {
                    if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year
                            .getCurrentItem() + START_YEAR) % 100 != 0)
                            || (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
                        wv_day.setAdapter(new NumericWheelAdapter(1, 29));
                    else
                        wv_day.setAdapter(new NumericWheelAdapter(1, 28));
                }
                setDt(wv_year, wv_month, wv_day);
            }
        };

        OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                setDt(wv_year, wv_month, wv_day);
            }
        };

        wv_year.addChangingListener(wheelListener_year);
        wv_month.addChangingListener(wheelListener_month);
        wv_day.addChangingListener(wheelListener_day);

        // The popup wraps its content in both directions.
        WindowManager.LayoutParams lParams = new WindowManager.LayoutParams();
        lParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dt.setContentView(view, lParams);
        dt.show();
    }

    /**
     * Year range of the wheel, and also the offset between a year and its wheel index.
     */
    private static int START_YEAR = 1990, END_YEAR = 2100;
    /**
     * Date text the OK button writes to the delivery button. showDateTimePicker seeds it from that
     * button, and setDt rewrites it.
     */
    private String dateString;

    /**
     * Formats the wheels as year-MM-dd, with DecimalFormat("00") padding month and day; month
     * index 0 and day index 8 give 01 and 09.
     */
    private void setDt(WheelView wv_year, WheelView wv_month, WheelView wv_day) {
        try {
            DecimalFormat decimal = new DecimalFormat("00");
            dateString = (wv_year.getCurrentItem() + START_YEAR) + "-"
                    + decimal.format(wv_month.getCurrentItem() + 1) + "-"
                    + decimal.format(wv_day.getCurrentItem() + 1);
        } catch (Exception e) {
        }

    }

    /**
     * Shows the stocks as a single-choice list with the current stockid checked, or a toast when
     * the list is empty; an iselect of -1 checks nothing. Names are joined with commas and split
     * back, so item positions match stocklist only while no name contains a comma.
     */
    private void ShowStockSelect() {
        if (stocklist == null || stocklist.size() <= 0) {
            Toast.makeText(this, "没有查询到仓库信息.", Toast.LENGTH_SHORT).show();
            return;
        }

        CharSequence[] items = null;
        int iselect = -1;// 选中项
        int num = stocklist.size();
        String strSplit = "";
        for (int i = 0; i < num; i++) {
            if (stockid == stocklist.get(i).getItemID()) {
                iselect = i;
            }

            if (strSplit.equals("")) {
                strSplit = stocklist.get(i).getName();
            } else {
                strSplit += "," + stocklist.get(i).getName();
            }
        }

        items = strSplit.split(",");

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
        builder.setTitle("仓库列表");
        builder.setNegativeButton("取消", null);
        builder.setSingleChoiceItems(items, iselect,
                new DialogInterface.OnClickListener() {
                    // Picking a stock also switches stockspid and the stock place button to that
                    // stock's default place.
                    public void onClick(DialogInterface dialog, int item) {
                        stockid = stocklist.get(item).getItemID();
                        btnStock.setText(stocklist.get(item).getName() + " ");
                        stockspid = stocklist.get(item).getDefaultSPID();
                        btnStocksp.setText(KdAppCls.dealStrFName(stocklist
                                .get(item).getDefaultSPName()
                                + " "));
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Same chooser pattern as ShowStockSelect, over mopList with the current property checked.
     * Choosing a property asks for the price again, because FAuxPropID is part of the price
     * request.
     */
    private void ShowPropertySelect() {
        if (mopList == null || mopList.size() <= 0) {

            if (mi.getAuxClassID() > 0) {
                Toast.makeText(MaterialAddToCart.this, "未查询到数据!",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MaterialAddToCart.this, "该物料无辅助属性",
                        Toast.LENGTH_SHORT).show();
            }
            return;
        }

        CharSequence[] items = null;
        int iselect = -1;// 选中项
        int num = mopList.size();
        String strSplit = "";
        for (int i = 0; i < num; i++) {
            if (MaterialPropertyID == mopList.get(i).getOtherPropertyID()) {
                iselect = i;
            }

            if (strSplit.equals("")) {
                strSplit = mopList.get(i).getOtherProperty();
            } else {
                strSplit += "," + mopList.get(i).getOtherProperty();
            }

        }

        items = strSplit.split(",");

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
        builder.setTitle(getString(R.string.select_otherProperty));
        builder.setNegativeButton("取消", null);
        builder.setSingleChoiceItems(items, iselect,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        MaterialPropertyName = mopList.get(item)
                                .getOtherProperty();
                        MaterialPropertyID = mopList.get(item)
                                .getOtherPropertyID();
                        bt_otherProperty.setText(MaterialPropertyName + " ");
                        updatePrice();
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Clears the place list for every reply that parses, refills it on result 1 and opens the
     * place chooser; other results show the server message.
     */
    private void httpGetStockPlace(KDHttpRequest request) {
        try {
            String strMsg = HttpUtil.DealJsonStr(request.getResponseString());
            QueryResponse qr = QueryResponse.valueOf(new JSONObject(strMsg));
            if (qr == null) {
                Log.e("httpGetStockPlace", "服务端返回异常");
            } else {
                stockPlacelist.clear();
                if (qr.result == 1) {
                    if (qr.getjArray() != null) {
                        int len = qr.getjArray().length();
                        for (int i = 0; i < len; i++) {
                            StockPlaceInfo stockPlaceInfo = StockPlaceInfo
                                    .valueOf(qr.getjArray().getJSONObject(i));
                            stockPlacelist.add(stockPlaceInfo);
                        }
                    }
                    ShowStockPlaceSelect();
                } else {
                    // 错误提示
                    Toast.makeText(this, qr.message, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the batch screen for any reply that parses, even when the result is not 1 or the list
     * is empty. In that case the screen gets empty list text, and dealActivityResult then handles
     * a negative index by taking the returned text as the batch number.
     */
    private void httpGetBatchNO(KDHttpRequest request) {
        try {
            String strMsg = HttpUtil.DealJsonStr(request.getResponseString());
            QueryResponse qr = QueryResponse.valueOf(new JSONObject(strMsg));
            if (qr == null) {
                Log.e("httpGetStockPlace", "服务端返回异常");
            } else {
                batchlist.clear();
                if (qr.result == 1) {
                    if (qr.getjArray() != null) {
                        int len = qr.getjArray().length();
                        for (int i = 0; i < len; i++) {
                            BatchNo batchNo = BatchNo.valueOf(qr.getjArray()
                                    .getJSONObject(i));
                            batchlist.add(batchNo);
                        }
                    }
                }
                ShowBatchNoSelect();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void ShowStockPlaceSelect() {
        if (stockPlacelist == null || stockPlacelist.size() <= 0) {
            Toast.makeText(this, "没有查询到仓位信息", Toast.LENGTH_SHORT).show();
            return;
        }

        CharSequence[] items = null;
        int iselect = -1;// 选中项
        int num = stockPlacelist.size();
        String strSplit = "";
        for (int i = 0; i < num; i++) {
            if (stockspid == stockPlacelist.get(i).getSPID()) {
                iselect = i;
            }

            if (strSplit.equals("")) {
                strSplit = stockPlacelist.get(i).getName();
            } else {
                strSplit += "," + stockPlacelist.get(i).getName();
            }
        }

        items = strSplit.split(",");

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
        builder.setTitle("仓位列表");
        builder.setNegativeButton("取消", null);
        builder.setSingleChoiceItems(items, iselect,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        stockspid = stockPlacelist.get(item).getSPID();
                        btnStocksp.setText(stockPlacelist.get(item).getName()
                                + " ");
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Each row reads batch number, auxiliary property name and quantity, rows are joined by
     * commas, and the row whose batch number equals the button text is preselected. The list text,
     * the selected index, a result flag and the current batch go to SelectBatchNoActivity, and the
     * pick is read back from KdAppCls in dealActivityResult.
     */
    private void ShowBatchNoSelect() {
        int iselect = -1;// 选中项
        String strSplit = "";

        if (batchlist != null && batchlist.size() > 0) {
            int num = batchlist.size();
            for (int i = 0; i < num; i++) {
                if (btnBatchNo.getText().toString().trim()
                        .equals(batchlist.get(i).getFBatchNo())) {
                    iselect = i;
                }
                String strList = batchlist.get(i).getFBatchNo() + "  "
                        + batchlist.get(i).getFAuxPropName()
                        + "  数量: " + batchlist.get(i).getFQty();
                if (strSplit.equals("")) {
                    strSplit = strList;
                } else {
                    strSplit += "," + strList;
                }
            }
        }

        Intent intent = new Intent(MaterialAddToCart.this,
                SelectBatchNoActivity.class);
        intent.putExtra("StrList", strSplit);
        intent.putExtra("SelectIndex", iselect);
        intent.putExtra("resultFlag", 1);
        intent.putExtra("BatchNO", btnBatchNo.getText().toString().trim());
        startActivityForResult(intent, 717);

    }

    /**
     * Acts only when KdAppCls.bActivityResult is set. A non-negative index picks a batchlist entry
     * and takes its stock, stock place, auxiliary property and batch number together. A negative
     * index keeps the current stock and property and only takes the returned text as the batch
     * number.
     */
    private void dealActivityResult() {
        if (KdAppCls.bActivityResult) {
            String batchNo = KdAppCls.ActivityResultSelectData;
            int item = KdAppCls.ActivityResultSelectIndex;
            // 有批次时点击
            if (item >= 0) {
                int auxPropID = MaterialPropertyID;
                stockspid = batchlist.get(item).getFStockPlaceID();
                String strSp = KdAppCls.dealStrFName(batchlist.get(item)
                        .getFName());
                btnStocksp.setText(strSp);
                MaterialPropertyID = batchlist.get(item).getFAuxPropID();
                MaterialPropertyName = batchlist.get(item).getFAuxPropName();
                stockid = batchlist.get(item).getFStockID();
                btnStock.setText(batchlist.get(item).getFStockName() + " ");
                bt_otherProperty.setText(MaterialPropertyName + " ");
                btnBatchNo.setText(batchlist.get(item).getFBatchNo() + " ");
                // The auxiliary property is part of the price request, so a new one fetches the
                // price again.
                if (MaterialPropertyID != auxPropID) {
                    updatePrice();
                }
            } else {// 其它批次
                btnBatchNo.setText(batchNo + " ");
            }

            // 再次初始化
            KdAppCls.bActivityResult = false;
            // Resetting the shared result fields stops the same choice from being applied again on
            // the next resume.
            KdAppCls.ActivityResultSelectData = "";
            KdAppCls.ActivityResultSelectIndex = -1;
        }

    }

    /**
     * Units offered by the unit chooser, rebuilt on each successful unit reply.
     */
    private ArrayList<MaterialUnit> unitList;

    /**
     * On result 1, rebuilds unitList by adding each non-null unit through unitListAdd and then
     * opens the unit chooser; other results show the server message.
     */
    private void httpUnitList(KDHttpRequest request) {
        try {
            String strMsgString = HttpUtil.DealJsonStr(request
                    .getResponseString());
            QueryResponse qr = QueryResponse.valueOf(new JSONObject(
                    strMsgString));
            if (qr == null) {
                Log.e("httpUnitList", "服务端返回异常");
            } else {
                if (qr.result == 1) {
                    unitList = new ArrayList<MaterialUnit>();
                    if (qr.getjArray() != null) {
                        int len = qr.getjArray().length();
                        for (int i = 0; i < len; i++) {

                            MaterialUnit unit = MaterialUnit.valueOf(qr
                                    .getjArray().getJSONObject(i));
                            if (unit != null) {
                                unitListAdd(unit);
                            }
                        }
                    }
                    ShowUnitSelect();
                } else {
                    // 错误提示
                    Toast.makeText(this, qr.message, Toast.LENGTH_SHORT).show();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 去除重复数据
    private void unitListAdd(MaterialUnit unit) {
        // Adds the unit only if no earlier entry has the same unit id, so the first occurrence
        // wins; ids 3, 5, 3 leave 3 and 5.
        boolean bflag = false;
        for (int i = 0; i < unitList.size(); i++) {
            if (unitList.get(i).getUnitId() == unit.getUnitId()) {
                bflag = true;
                break;
            }
        }
        if (!bflag) {
            unitList.add(unit);
        }
    }

    /**
     * Lists the units with mi's current unit checked, using the same comma join and split as the
     * other choosers.
     */
    private void ShowUnitSelect() {
        if (unitList == null || unitList.size() <= 0) {
            Toast.makeText(this, "该物料无单位信息.", Toast.LENGTH_SHORT).show();
            return;
        }

        CharSequence[] items = null;
        int iselect = -1;// 选中项
        int num = unitList.size();
        String strSplit = "";
        for (int i = 0; i < num; i++) {
            if (mi.getUnitID() == unitList.get(i).getUnitId()) {
                iselect = i;
            }

            if (strSplit.equals("")) {
                strSplit = unitList.get(i).getUnitName();
            } else {
                strSplit += "," + unitList.get(i).getUnitName();
            }
        }

        items = strSplit.split(",");

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
        builder.setTitle("单位选择");
        builder.setNegativeButton("取消", null);
        builder.setSingleChoiceItems(items, iselect,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // The chosen coefficient has to be stored before the second-unit figures
                        // are recomputed, because both formulas multiply the quantity by it. The
                        // same two calc-type rules as for a new quantity in handleMessage then
                        // apply.
                        mi.setUnit(unitList.get(item).getUnitName());
                        mi.setUnitID(unitList.get(item).getUnitId());
                        mi.setUnitCoefficient(unitList.get(item)
                                .getCoefficient());// *设置转换率

                        // 联动转换率
                        if (mi.getSecUnitID() > 0) {
                            if (KdAppCls.GetSecUnitCalcType(MaterialAddToCart.this) == 1) {
                                // 根据数量获取转换率
                                String secUnitNum = btnSecondUnitNum.getText()
                                        .toString().trim();
                                double dsecUnitNum = Double
                                        .parseDouble(secUnitNum);
                                if (dsecUnitNum != 0) {
                                    double drate = Double
                                            .parseDouble(KdAppCls
                                                    .formatZeroAndDot2((Double
                                                            .parseDouble(tv_qty
                                                                    .getText()
                                                                    .toString()
                                                                    .trim()) * mi
                                                            .getUnitCoefficient())
                                                            / dsecUnitNum + ""));
                                    btnUnitRate.setText(drate + " ");
                                } else {
                                    btnUnitRate.setText("0 ");
                                }

                            } else {
                                String unitRate = btnUnitRate.getText()
                                        .toString().trim();
                                double drate = Double.parseDouble(unitRate);
                                if (drate != 0) {
                                    double dsecNum = Double
                                            .parseDouble(KdAppCls
                                                    .formatZeroAndDot2((Double
                                                            .parseDouble(tv_qty
                                                                    .getText()
                                                                    .toString()
                                                                    .trim()) * mi
                                                            .getUnitCoefficient())
                                                            / drate + ""));
                                    btnSecondUnitNum.setText(dsecNum + " ");
                                } else {
                                    btnSecondUnitNum.setText("0 ");
                                }
                            }

                        }

                        btnUnit.setText(unitList.get(item).getUnitName());

                        dialog.cancel();
                        // The unit id is part of the price request, so the price is requested
                        // again once the dialog closes.
                        updatePrice();
                    }
                });

        AlertDialog alert = builder.create();

        alert.show();
    }

}
