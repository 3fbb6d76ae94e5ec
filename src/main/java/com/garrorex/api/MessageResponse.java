/*
 * Plain holder for a message id and five boolean flags, all public and set in one step by the
 * constructor in its parameter order.
 */
package com.garrorex.api;

public class MessageResponse {
    public int		MessageId;
    public boolean  ActionClick;
    public boolean  Action2Click;
    public boolean  DismissClick;
    public boolean  RemindClick;
    public boolean ReadMessage;

    /**
     * The arguments are positional booleans, so swapping two of them still compiles and silently
     * sets the wrong flags.
     */
    public MessageResponse(int MessageId, boolean ActionClick, boolean Action2Click, boolean DismissClick, boolean RemindClick, boolean ReadMessage)
    {
        this.MessageId = MessageId;
        this.ActionClick = ActionClick;
        this.Action2Click = Action2Click;
        this.DismissClick = DismissClick;
        this.RemindClick = RemindClick;
        this.ReadMessage = ReadMessage;
    }

}
