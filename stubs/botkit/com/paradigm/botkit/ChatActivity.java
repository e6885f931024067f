// Stand-in for the Paradigm chat SDK's ChatActivity (botkit; a vendor customer-service chat, not served here):
// a plain chat screen built in code. The title names the visitor from BotKitClient; a typed message is added
// to the list when sent. There is no chat service here, so nobody answers.
// Views: android.R.id.title (visitor), android.R.id.list (messages), android.R.id.edit (input),
// android.R.id.button1 (send).
package com.paradigm.botkit;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.paradigm.botlib.VisitorInfo;
import java.util.ArrayList;

public class ChatActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(this);
        title.setId(android.R.id.title);
        title.setText(visitorName(BotKitClient.getInstance().getVisitor()));
        screen.addView(title);

        ArrayAdapter<String> messages = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        list.setAdapter(messages);
        screen.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout inputRow = new LinearLayout(this);
        EditText input = new EditText(this);
        input.setId(android.R.id.edit);
        input.setHint("输入消息");
        inputRow.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        Button send = new Button(this);
        send.setId(android.R.id.button1);
        send.setText("发送");
        send.setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (!text.isEmpty()) {
                messages.add(text);
                input.setText("");
            }
        });
        inputRow.addView(send);
        screen.addView(inputRow);

        setContentView(screen);
    }

    /** The nickname, else the user name, else 访客 (a visitor who is not signed in). */
    private static String visitorName(VisitorInfo visitor) {
        if (visitor != null && visitor.nickName != null && !visitor.nickName.isEmpty()) {
            return visitor.nickName;
        }
        if (visitor != null && visitor.userName != null && !visitor.userName.isEmpty()) {
            return visitor.userName;
        }
        return "访客";
    }
}
