package com.elvator.rmbread.chatgpt.entity;

import com.elvator.rmbread.gpt.constant.GptModel;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A class that represents the chat completion request, which contains all the information needed to generate a chat completion.
 */
public class ChatCompletion implements Serializable {
  /**
   * The messages of the conversation.
   */
  private List<Message> messages;
  /**
   * The maximum number of tokens to generate for the completion.
   */
  private Integer max_completion_tokens;
  /**
   * The frequency penalty.
   */
  private double frequency_penalty;
  /**
   * A map of tokens to bias the likelihood of them being selected in the completion.
   */
  private Map logit_bias;
  /**
   * How many chat completion choices to generate for each input message. Default is 1.
   */
  private Integer n = 1;
  /**
   * The presence penalty.
   */
  private double presence_penalty;
  /**
   * Sequences where generation stops.
   */
  private List<String> stop;
  /**
   * An identifier of the end-user.
   */
  private String user;
  /**
   * The ID of the model to use.
   */
  private String model = GptModel.GPT_3_5_TURBO.getValue();
  /** The sampling temperature. Default is 0.9. */
  private double temperature = 0.9;
  /** The nucleus sampling parameter (top-p). Default is 0.9. */
  private double top_p = 0.9;
  /**
   * Whether the response is streamed. Default is false.
   */
  private boolean stream = false;
  /**
   * Constructor which creates a ChatCompletion object with a default model and stream value.
   */
  public ChatCompletion() {
    // Defaults hold until a setter changes them: model is GPT_3_5_TURBO's value, n is 1,
    // temperature and top_p are 0.9, and stream is false. Both penalties start at 0.0.
    // max_completion_tokens, logit_bias, stop and user start null.
    super();
  }

  public double getFrequency_penalty() {
    return frequency_penalty;
  }

  /**
   * This is a raw Map, so its keys and values are not type-checked.
   */
  public Map getLogit_bias() {
    return logit_bias;
  }

  /**
   * Boxed Integer, so null means never set, which differs from 0.
   */
  public Integer getMax_completion_tokens() {
    return max_completion_tokens;
  }

  public List<Message> getMessages() {
    return messages;
  }

  public String getModel() {
    return model;
  }

  public Integer getN() {
    return n;
  }

  /**
   * A primitive double cannot be unset, so a penalty left untouched reads 0.0.
   */
  public double getPresence_penalty() {
    return presence_penalty;
  }

  public List<String> getStop() {
    return stop;
  }

  public double getTemperature() {
    return temperature;
  }

  public double getTop_p() {
    return top_p;
  }

  public String getUser() {
    return user;
  }

  public boolean isStream() {
    return stream;
  }

  public void setFrequency_penalty(double frequency_penalty) {
    this.frequency_penalty = frequency_penalty;
  }

  public void setLogit_bias(Map logit_bias) {
    this.logit_bias = logit_bias;
  }

  public void setMax_completion_tokens(Integer max_completion_tokens) {
    this.max_completion_tokens = max_completion_tokens;
  }

  public void setMessages(List<Message> messages) {
    this.messages = messages;
  }

  public void setModel(String model) {
    this.model = model;
  }

  /**
   * Accepts null, which replaces the default of 1.
   */
  public void setN(Integer n) {
    this.n = n;
  }

  public void setPresence_penalty(double presence_penalty) {
    this.presence_penalty = presence_penalty;
  }

  public void setStop(List<String> stop) {
    this.stop = stop;
  }

  public void setStream(boolean stream) {
    this.stream = stream;
  }

  public void setTemperature(double temperature) {
    this.temperature = temperature;
  }

  public void setTop_p(double top_p) {
    this.top_p = top_p;
  }

  public void setUser(String user) {
    this.user = user;
  }
}
